/*
 * Returns FlipboardManager's preferences; FlipboardManager.instance must be set before the call.
 */
package flipboard.service

import android.content.SharedPreferences

object AppPreferences {
    fun get(): SharedPreferences = FlipboardManager.instance.preferences
}
