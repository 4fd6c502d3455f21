package user

import flipboard.service.FlipboardManager

/** The signed-in user, as FlipboardManager reads it from the preferences on each access. */
class UserRepository(private val flipboardManager: FlipboardManager) {
    /**
     * The signed-in user's uid, "0" when nobody is signed in.
     */
    val currentUserId: String get() = flipboardManager.user.uid

    /** Read on each access, the user has nothing to refresh. */
    fun refreshCurrentUser() = Unit
}
