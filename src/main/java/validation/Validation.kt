package validation

import android.util.Log

object Validation {
    /**
     * Returns [value]; a null value is reported with [message].
     */
    fun <T> validate(value: T?, message: () -> String): T? {
        // Only logs. The message is built only for a null value, and the value passes through
        // unchanged.
        if (value == null) Log.w("validation", message())
        return value
    }
}
