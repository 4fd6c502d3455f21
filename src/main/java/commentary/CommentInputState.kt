package commentary

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import mentions.MentionsString
import model.CommentItem
import model.CommentUser

/** The composer's draft: the field's value and the comment it makes. */
class CommentInputState {
    private val text = mutableStateOf(TextFieldValue())
    private val comment = mutableStateOf(MentionsString("", emptyList()))

    /** The composer offers no items to pick. */
    val commentsList: Flow<List<CommentItem>> = emptyFlow()

    fun getText(): State<TextFieldValue> = text

    fun getUser(): State<CommentUser> = comment

    fun update(value: TextFieldValue) {
        text.value = value
        // The comment is rebuilt from the text on every change, keeping no mentions.
        comment.value = MentionsString(value.text, emptyList())
    }

    /**
     * Clears both the field and the comment in one step.
     */
    fun reset() = update(TextFieldValue())
}
