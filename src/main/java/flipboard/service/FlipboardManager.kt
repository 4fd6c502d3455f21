package flipboard.service

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.service.ServiceType

/**
 * App-wide state: the preferences, the signed-in user that sign-in leaves in them, the settings
 * and the API client.
 */
class FlipboardManager(val appContext: Context) {
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)

    /** Read from the preferences on each access, so it follows sign-in and sign-out. */
    val user: User get() = User(preferences)

    val apiBaseUrl: String get() = preferences.getString(PREF_API_BASE_URL, null) ?: DEFAULT_API_BASE_URL
    val usageUrl: String get() = preferences.getString(PREF_USAGE_URL, null) ?: (apiBaseUrl + "v1/usage")

    /** Built on first use, against the base URL set at that time. */
    val flipboardApi: FlipboardApi by lazy { FlapClient.create(apiBaseUrl) { user.uid } }

    fun isUserSignedInTo(service: String): Boolean = user.getAccount(service) != null

    /** The service of that name, null for one the app does not know. */
    fun getServiceFor(service: String?): ServiceType? = ServiceType.values().find { it.name == service }

    companion object {
        lateinit var instance: FlipboardManager

        const val PREF_API_BASE_URL = "api_base_url"
        const val PREF_USAGE_URL = "usage_url"
        private const val DEFAULT_API_BASE_URL = "http://localhost:8080/"
    }
}
