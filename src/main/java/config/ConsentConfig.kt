package config

import flipboard.service.FlipboardManager

/**
 * Consent settings, read from the app's preferences on each call: which consent campaigns the app
 * enforces (none by default) and whether SourcePoint's stage environment is used.
 */
object ConsentConfig {
    const val KEY_GDPR = "consent_gdpr"
    const val KEY_US_NAT = "consent_us_nat"
    const val KEY_STAGE = "consent_stage"

    /**
     * A getter, so every call reads the manager's current preferences; FlipboardManager.instance
     * must be set first.
     */
    private val prefs get() = FlipboardManager.instance.preferences

    fun isGdpr(): Boolean = prefs.getBoolean(KEY_GDPR, false)

    fun isUsNat(): Boolean = prefs.getBoolean(KEY_US_NAT, false)

    fun isStage(): Boolean = prefs.getBoolean(KEY_STAGE, false)
}
