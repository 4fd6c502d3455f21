/*
 * Two Compose pieces of the comments list: a padded section title in the header text style, and
 * the centred block shown when an item has no comments, made of an icon, a comment count and a
 * prompt.
 */
package commentary

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import flipboard.core.R
import theme.TextStyles

@Composable
fun CommentsSectionHeader(title: String) {
    Text(title, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = TextStyles.Header.style())
}

/** Shown in place of comments when there are none. */
@Composable
fun CommentsPlaceholder(commentCount: Int) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CommentaryComposables.commentIcon()
        // The count is passed twice: once to pick the plural form and once as the format argument
        // that fills in the number.
        Text(pluralStringResource(R.plurals.comments_count, commentCount, commentCount))
        Text(stringResource(R.string.comments_placeholder))
    }
}
