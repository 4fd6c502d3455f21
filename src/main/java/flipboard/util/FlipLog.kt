package flipboard.util

import android.util.Log
import um.DebugFlags

/**
 * A tagged debug log; it writes when created enabled or when the debug flags are on.
 */
class FlipLog private constructor(private val tag: String, private val enabled: Boolean) {
    /**
     * Checked on every call, so switching DebugFlags on affects loggers that already exist.
     */
    private val isEnabled get() = enabled || DebugFlags.enabled

    fun d(message: String) {
        if (isEnabled) Log.d(tag, message)
    }

    /**
     * The message is built only when logging is on.
     */
    fun d(message: () -> String) {
        if (isEnabled) Log.d(tag, message())
    }

    fun d(error: Throwable, message: () -> String) {
        if (isEnabled) Log.d(tag, message(), error)
    }

    companion object {
        fun create(tag: String, enabled: Boolean): FlipLog = FlipLog(tag, enabled)
    }
}
