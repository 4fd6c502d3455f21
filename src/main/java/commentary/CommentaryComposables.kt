/*
 * Holds ready-made composable lambdas for a comment screen: list-row content typed with a
 * LazyItemScope receiver, so each can be handed directly to a lazy list's item slot, plus plain
 * composable lambdas for an icon and dialog message texts. Each lambda is a stored value, not a
 * function, so callers pass it by reference. All strings, colours and the drawable are resolved
 * from resources at composition time, so they follow the current configuration.
 */
package commentary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import androidx.compose.ui.graphics.Color

import androidx.compose.material.Text
import androidx.compose.material.Icon

import theme.TextStyles

import androidx.compose.foundation.layout.Spacer

object CommentaryComposables {
    val loadingIndicatorItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(flipboard.core.R.string.loading),
            modifier = Modifier.padding(top = 32.dp),
            color = colorResource(com.flipboard.ui.core.R.color.text_primary_reverse),
            style = TextStyles.LoadingLabel.style(),
        )
    }

    /**
     * Modifier order sets the size: padding comes before height and background, so the row takes 1
     * + 16 + 16 = 33dp vertically, but only the inner 1dp line is painted.
     */
    val dividerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 16.dp)
                .height(1.dp)
                .background(colorResource(com.flipboard.ui.core.R.color.surface_primary_reverse)),
        )
    }

    val fediverseHeaderItem: @Composable LazyItemScope.() -> Unit = {
        CommentsSectionHeader(
            stringResource(flipboard.core.R.string.comments_header_fediverse),
        )
    }

    val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(48.dp),
        )
    }

    /**
     * The argument 0 is passed to CommentsPlaceholder as is.
     */
    val placeholderItem: @Composable LazyItemScope.() -> Unit = {
        CommentsPlaceholder(0)
    }

    val replyFieldItem: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth()) {
            // The Box fills the width, so Alignment.Center centres the hint horizontally, and the
            // 32dp top padding pushes it down inside the Box.
            Text(
                text = stringResource(flipboard.core.R.string.type_your_reply_initial),
                modifier = Modifier.padding(top = 32.dp).align(Alignment.Center),
                color = colorResource(com.flipboard.ui.core.R.color.text_primary_reverse),
                style = TextStyles.ReplyHint.style(),
            )
        }
    }

    /**
     * The tint is a fixed gray rather than a colour resource, so unlike the other members it does
     * not change with the configuration.
     */
    val commentIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(flipboard.core.R.drawable.ic_blnc_comment),
            contentDescription = "",
            tint = Color.Gray,
        )
    }

    /**
     * This member, confirmActionText and areYouSureConfirmText read the same string resource, so
     * choosing one over the others does not change what is shown.
     */
    val areYouSureDialogText: @Composable () -> Unit = {
        Text(
            text = stringResource(flipboard.core.R.string.are_you_sure),
        )
    }

    val removeCommentAlertText: @Composable () -> Unit = {
        Text(
            text = stringResource(flipboard.core.R.string.remove_comment_alert_message),
        )
    }

    /**
     * Only the title string is supplied here; any body text has to come from elsewhere.
     */
    val toxicCommentTitleText: @Composable () -> Unit = {
        Text(
            text = stringResource(flipboard.core.R.string.toxic_comment_confirmation_title),
        )
    }

    val confirmActionText: @Composable () -> Unit = {
        Text(
            text = stringResource(flipboard.core.R.string.are_you_sure),
        )
    }

    val blockUserAlertText: @Composable () -> Unit = {
        Text(
            text = stringResource(flipboard.core.R.string.block_user_alert_message),
        )
    }

    val areYouSureConfirmText: @Composable () -> Unit = {
        Text(
            text = stringResource(flipboard.core.R.string.are_you_sure),
        )
    }

    /**
     * Like the other dialog texts, it applies no explicit style or colour, so Text uses whatever
     * defaults the surrounding composition provides.
     */
    val reportAuthorAlertText: @Composable () -> Unit = {
        Text(
            text = stringResource(flipboard.core.R.string.report_author_alert_message),
        )
    }
}
