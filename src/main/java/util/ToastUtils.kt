/*
 * Shows short error toasts and copies plain text to the clipboard.
 */
package util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object ToastUtils {
    fun showError(context: Context, @StringRes message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Puts [text] on the clipboard. */
    fun copy(context: Context, text: String) {
        // The clip has a null label, and the call throws if the clipboard service is missing.
        context.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
