package dialogs

import androidx.fragment.app.DialogFragment

/** Told when a dialog fragment goes away, by any route. */
abstract class DialogListener {
    /**
     * Gets the dismissed fragment, so one listener can serve several dialogs.
     */
    abstract fun onDismissed(dialog: DialogFragment)
}
