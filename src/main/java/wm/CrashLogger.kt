package wm

import android.util.Log

/** Records a non-fatal failure with its details. */
open class CrashLogger {
    /**
     * Overridable; this version only writes to the log at ERROR level.
     */
    open fun log(error: Throwable, details: String) {
        Log.e("crash", details, error)
    }
}
