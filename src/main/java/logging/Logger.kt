/*
 * A tagged logger that is enabled only when the global debug flag is on.
 */
package logging

import um.DebugFlags

class Logger(val tag: String) {
    fun isEnabled(): Boolean = DebugFlags.enabled

    companion object {
        val global = Logger("flipboard")
    }
}
