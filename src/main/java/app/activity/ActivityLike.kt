package app.activity

/**
 * A like: only the shared core fields.
 */
data class ActivityLike(private val core: ActivityInfoCore) : ActivityInfo by core
