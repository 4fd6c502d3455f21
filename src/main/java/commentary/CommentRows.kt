/*
 * Compose pieces for a comments list: a plural count header, a load-more button and one row per
 * comment. Rows take all their data and actions from parameters and keep only their menu's open
 * flag as local state. Like and Reply only call back, so the caller owns the like state and the
 * reply flow.
 */
package commentary

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.service.ServiceType
import com.flipboard.data.models.Commentary
import flipboard.core.R
import theme.TextStyles

object CommentRows {
    @Composable
    fun CommentCountHeader(count: Int) {
        // count is passed twice, once to pick the plural form and once as the format argument, so
        // 1 gives the singular text with 1 in it.
        CommentsSectionHeader(pluralStringResource(R.plurals.comments_count, count, count))
    }

    /** Loads the next page of a thread. */
    @Composable
    fun LoadMore(onClick: () -> Unit) {
        TextButton(onClick = onClick, Modifier.padding(start = 8.dp)) { Text(stringResource(R.string.load_more_comments)) }
    }

    /**
     * One comment, indented by its depth: the author (with [badge], the service's, when avatars
     * carry one, ringed when [avatarAccessoryBorderVisible]), the text, Like, Reply and its menu.
     * The menu's mute, remove and report go to their callbacks; other entries do their own work.
     */
    @Composable
    fun render(
        comment: Commentary,
        service: ServiceType?,
        @DrawableRes badge: Int?,
        avatarAccessoryVisible: Boolean,
        avatarAccessoryBorderVisible: Boolean,
        isLiked: Boolean,
        replyState: List<MenuItem>,
        onMuteActionCallback: () -> Unit,
        onLikeActionCallback: () -> Unit,
        onDeleteActionCallback: () -> Unit,
        onReportActionCallback: () -> Unit,
        onReplyActionCallback: () -> Unit,
    ) {
        // Left padding is 16dp plus 24dp per ancestor, e.g. a reply to a reply has two ancestors
        // and starts at 64dp.
        Column(Modifier.fillMaxWidth().padding(start = (16 + 24 * comment.ancestors.size).dp, end = 8.dp, top = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The badge shows only when avatars carry accessories and a badge resource was
                // given; a null badge hides it even when accessories are visible.
                if (avatarAccessoryVisible && badge != null) {
                    // The ring is a 1dp brand-red circle drawn around the 16dp badge.
                    val ring = if (avatarAccessoryBorderVisible) Modifier.border(1.dp, colorResource(R.color.brand_red), CircleShape) else Modifier
                    // The service's enum name serves as the content description; a null service
                    // gives none.
                    Image(painterResource(badge), service?.name, ring.size(16.dp))
                }
                // Falls back from display name to username, then to empty text when both are null.
                Text(comment.authorDisplayName ?: comment.authorUsername.orEmpty(), Modifier.padding(start = 4.dp), style = TextStyles.Author.style())
            }
            Text(comment.text.orEmpty(), Modifier.padding(start = 4.dp))
            Row {
                TextButton(onClick = onLikeActionCallback) {
                    // isLiked only switches the label; liking itself goes through
                    // onLikeActionCallback.
                    Text(stringResource(if (isLiked) R.string.comment_liked else R.string.comment_like))
                }
                TextButton(onClick = onReplyActionCallback) { Text(stringResource(R.string.comment_reply)) }
                Box {
                    // remember keeps the menu's open flag across recompositions of this row.
                    var menuOpen by remember { mutableStateOf(false) }
                    TextButton(onClick = { menuOpen = true }) { Text(stringResource(R.string.comment_menu)) }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // Each MenuItem becomes one entry labelled by its action's string, and
                        // picking any entry closes the menu before running its action.
                        replyState.forEach { item ->
                            DropdownMenuItem(onClick = {
                                menuOpen = false
                                when (item.action) {
                                    MenuAction.MUTE -> onMuteActionCallback()
                                    MenuAction.REMOVE -> onDeleteActionCallback()
                                    MenuAction.REPORT -> onReportActionCallback()
                                    else -> item.onClick(comment)
                                }
                            }) { Text(stringResource(item.action.label)) }
                        }
                    }
                }
            }
        }
    }
}
