package flipboard.gui.board

import android.view.View
import androidx.appcompat.app.AlertDialog
import flipboard.core.R

/** What a username click shows by default: a note that the profile may be on another server. */
fun View.showProfileWarningDialog() {
    // The OK button only dismisses the dialog, since its listener is null.
    AlertDialog.Builder(context)
        .setMessage(R.string.profile_warning)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
