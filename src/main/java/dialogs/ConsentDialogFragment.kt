package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** A dialog fragment that tells its [DialogListener] when it is dismissed. */
open class ConsentDialogFragment : DialogFragment() {
    private var listener: DialogListener? = null
    private var dismissible = true

    fun setListener(listener: DialogListener) {
        this.listener = listener
    }

    /** Whether a touch outside the dialog closes it. */
    fun setDismissible(dismissible: Boolean) {
        this.dismissible = dismissible
    }

    /**
     * dismissible is read here, so it must be set before the dialog is created; later changes do
     * not reach a dialog already made.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { setCanceledOnTouchOutside(dismissible) }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs after the fragment's own dismiss handling; with none set, nothing is
        // told.
        listener?.onDismissed(this)
    }
}
