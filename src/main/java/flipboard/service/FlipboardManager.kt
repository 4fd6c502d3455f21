package flipboard.service

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.service.ServiceType
import app.consent.ConsentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * App-wide state: the preferences, the signed-in user that sign-in leaves in them, the settings
 * and the API client.
 */
class FlipboardManager(val appContext: Context) {
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)

    /** Read from the preferences on each access, so it follows sign-in and sign-out. */
    val user: User get() = User(preferences)

    /** The signed-in user under the name the profile header reads. */
    val accounts: User get() = user

    /**
     * A setting overrides the default base URL. It must end in "/", because Retrofit rejects a
     * base URL without one and usageUrl appends to it.
     */
    val apiBaseUrl: String get() = preferences.getString(PREF_API_BASE_URL, null) ?: DEFAULT_API_BASE_URL
    val usageUrl: String get() = preferences.getString(PREF_USAGE_URL, null) ?: (apiBaseUrl + "v1/usage")

    /** The trending search terms, one a line in the setting. */
    val trendingSearches: List<String> get() = preferences.getString(PREF_TRENDING_SEARCHES, null).orEmpty().split('\n')

    /** Built on first use, against the base URL set at that time. */
    val flipboardApi: FlipboardApi by lazy { FlapClient.create(apiBaseUrl) { user.uid } }

    /** The signed-in user, under the name the consent code reads. */
    val userSettings: User get() = user

    /** This build is the main app, not its briefing edition. */
    val isBriefing: Boolean = false

    /** A setting: the consent message shows in a bottom sheet instead of a dialog over the window. */
    val isNativeConsentEnabled: Boolean get() = preferences.getBoolean(PREF_NATIVE_CONSENT, false)

    /** Runs [block] now when consent is not pending, else once ConsentManager.consentStringFlow emits. */
    fun runAfterConsent(block: () -> Unit) {
        // When no consent is pending, block runs at once on the caller's thread.
        if (!ConsentManager.needsConsentRetrieval) return block()
        // UNDISPATCHED starts the coroutine in the caller's frame instead of posting it. If
        // first() has to suspend, block later runs on the main thread.
        CoroutineScope(Dispatchers.Main.immediate).launch(start = CoroutineStart.UNDISPATCHED) {
            // Only the first emission is waited for, and its value is ignored.
            ConsentManager.consentStringFlow.first()
            block()
        }
    }

    /**
     * Only the "flipboard" account counts, because User keeps no other account.
     */
    fun isUserSignedInTo(service: String): Boolean = user.getAccount(service) != null

    /** The service of that name, null for one the app does not know. */
    fun getServiceFor(service: String?): ServiceType? = ServiceType.values().find { it.name == service }

    companion object {
        /**
         * Reading it before it is set throws UninitializedPropertyAccessException.
         */
        lateinit var instance: FlipboardManager

        const val PREF_API_BASE_URL = "api_base_url"
        const val PREF_USAGE_URL = "usage_url"
        const val PREF_NATIVE_CONSENT = "native_consent"
        const val PREF_TRENDING_SEARCHES = "trending_searches"
        /**
         * Used when no base URL is set. The trailing slash is required by Retrofit and by
         * usageUrl.
         */
        private const val DEFAULT_API_BASE_URL = "http://localhost:8080/"
    }
}
