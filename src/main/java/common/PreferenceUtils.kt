/*
 * Reads a string preference, null when the key is absent.
 */
package common

import android.content.SharedPreferences

object PreferenceUtils {
    fun getString(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)
}
