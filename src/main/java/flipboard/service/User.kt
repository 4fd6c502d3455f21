package flipboard.service

import android.content.SharedPreferences

/**
 * The signed-in user as sign-in left it in the preferences; uid "0" means nobody is signed in.
 */
class User(prefs: SharedPreferences) {
    /**
     * Every value is read once, when User is built; FlipboardManager builds a new User on each
     * access. An absent uid reads as "0", meaning nobody is signed in.
     */
    val uid: String = prefs.getString(KEY_UID, null) ?: "0"
    val id: String get() = uid
    /**
     * False exactly when uid is the signed-out "0".
     */
    val hasUserId: Boolean get() = uid != "0"
    /** The user's ActivityPub (fediverse) flag. */
    val fediverseEnabled: Boolean = prefs.getBoolean(KEY_AP_ENABLED, false)
    val isFederated: Boolean = prefs.getBoolean(KEY_FEDERATED, false)
    private val fediverseAccount = prefs.getBoolean(KEY_FEDIVERSE_ACCOUNT, false)
    private val hideFollowers = prefs.getBoolean(KEY_HIDE_FOLLOWERS, false)
    /**
     * A signed-out user has no account, so getAccount then gives null for every service.
     */
    private val flipboardAccount = if (uid == "0") null else Account(
        serviceId = uid,
        name = prefs.getString(KEY_NAME, null),
        username = prefs.getString(KEY_USERNAME, null),
        avatarUrl = prefs.getString(KEY_AVATAR, null),
        userService = UserService(prefs.getString(KEY_DESCRIPTION, null)),
    )

    /** Only the "flipboard" account is kept here. */
    fun getAccount(service: String): Account? = flipboardAccount.takeIf { service == "flipboard" }

    fun hasFediverseAccount(): Boolean = fediverseAccount

    fun hidesFollowers(): Boolean = hideFollowers

    class Account(val serviceId: String, val name: String?, val username: String?, val avatarUrl: String?, val userService: UserService)

    class UserService(val description: String?)

    companion object {
        /**
         * These keys are what sign-in writes and this class reads. Renaming one loses the value
         * already stored under it.
         */
        const val KEY_UID = "uid"
        const val KEY_NAME = "account_name"
        const val KEY_USERNAME = "account_username"
        const val KEY_DESCRIPTION = "account_description"
        const val KEY_AVATAR = "account_avatar"
        const val KEY_AP_ENABLED = "ap_enabled"
        const val KEY_FEDERATED = "federated"
        const val KEY_FEDIVERSE_ACCOUNT = "fediverse_account"
        const val KEY_HIDE_FOLLOWERS = "hide_followers"
        /** The account's followers count as shown, e.g. "1.2K"; the profile screen reads it. */
        const val KEY_FOLLOWERS = "account_followers"
    }
}
