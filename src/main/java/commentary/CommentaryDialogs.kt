/*
 * Shows at most one confirmation dialog, checking the view model's flags in the order delete,
 * block, report, toxic warning; when several are set, only the first shows.
 */
package commentary

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The dialog the view model raises, if any: delete, block, report or the toxic-comment warning.
 * Confirming runs its action ([sendAnyway] resends a toxic comment); dismissing closes it.
 */
@Composable
internal fun CommentaryDialogs(viewModel: CommentaryViewModel, sendAnyway: () -> Unit) {
    when {
        // Only the dismiss path clears the delete flag here; confirming just calls
        // deleteSelectedComment.
        viewModel.isDeleteDialogVisible() -> ConfirmDialog(
            CommentaryComposables.areYouSureDialogText, CommentaryComposables.removeCommentAlertText,
            { viewModel.setDeleteDialogVisible(false) }, viewModel::deleteSelectedComment,
        )
        viewModel.isBlockDialogVisible() -> ConfirmDialog(
            CommentaryComposables.areYouSureConfirmText, CommentaryComposables.blockUserAlertText,
            { viewModel.setBlockDialogVisible(false) }, { viewModel.blockComment() },
        )
        // The report dialog has no title, only its alert text.
        viewModel.isReportDialogVisible() -> ConfirmDialog(
            null, CommentaryComposables.reportAuthorAlertText,
            { viewModel.setReportDialogVisible(false) }, viewModel::reportSelectedComment,
        )
        // Both exits hide the warning and track the choice: false for cancel or dismiss, true for
        // sending anyway.
        viewModel.isToxicWarningVisible() -> ConfirmDialog(
            CommentaryComposables.toxicCommentTitleText, CommentaryComposables.confirmActionText,
            {
                viewModel.setToxicWarningVisible(false)
                viewModel.trackToxicWarningExit(false)
            },
            {
                viewModel.setToxicWarningVisible(false)
                viewModel.trackToxicWarningExit(true)
                // The resend comes last, after the flag is cleared and the choice tracked.
                sendAnyway()
            },
        )
    }
}

@Composable
private fun ConfirmDialog(
    title: (@Composable () -> Unit)?,
    text: @Composable () -> Unit,
    dismiss: () -> Unit,
    confirm: () -> Unit,
) {
    // Back press, an outside tap and Cancel all run dismiss; only OK runs confirm.
    AlertDialog(
        onDismissRequest = dismiss,
        title = title,
        text = text,
        confirmButton = { TextButton(onClick = confirm) { Text(stringResource(android.R.string.ok)) } },
        dismissButton = { TextButton(onClick = dismiss) { Text(stringResource(android.R.string.cancel)) } },
    )
}
