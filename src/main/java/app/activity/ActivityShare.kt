package app.activity

/**
 * A share (flip): only the shared core fields.
 */
data class ActivityShare(private val core: ActivityInfoCore) : ActivityInfo by core
