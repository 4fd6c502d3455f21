/*
 * Keeps the likes list and load status for one comment item as state flows for the UI to observe.
 * setCommentItem must be called first, because commentItem is lateinit and refresh and
 * getCommentItem read it. Each refresh launches in viewModelScope and publishes the repository's
 * likes and status pair.
 */
package commentary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.flipboard.data.models.Commentary

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LikesCommentaryViewModel(
    private val commentaryRepository: CommentaryRepository
) : ViewModel() {
    private lateinit var commentItem: CommentItem
    private val commentariesFlow = MutableStateFlow(listOf<Commentary>())
    /**
     * Stays Idle until the first load completes.
     */
    private val statusFlow = MutableStateFlow<CommentsStatus>(CommentsStatus.Idle)

    fun setCommentItem(commentItem: CommentItem) {
        this.commentItem = commentItem
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Likes are assigned before status, so a collector that reacts to the status change
            // sees the new list.
            commentaryRepository.getLikes(commentItem).let { (likes, status) ->
                commentariesFlow.value = likes
                statusFlow.value = status
            }
        }
    }

    val status: StateFlow<CommentsStatus> get() = statusFlow.asStateFlow()
    val commentaries: Flow<List<Commentary>> get() = commentariesFlow.asStateFlow()

    fun getCommentItem(): CommentItem = commentItem
}
