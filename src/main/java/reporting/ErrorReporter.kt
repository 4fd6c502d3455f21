/*
 * Reports a failure by writing it to the Android error log.
 */
package reporting

import android.util.Log

object ErrorReporter {
    fun report(error: Throwable, message: String) {
        Log.e("error-report", message, error)
    }
}
