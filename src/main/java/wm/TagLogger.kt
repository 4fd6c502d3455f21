/*
 * Gives a tag-holding logger whose enabled state follows DebugFlags.enabled.
 */
package wm

import um.DebugFlags

class TagLogger(val tag: String) {
    companion object {
        val isEnabled: Boolean get() = DebugFlags.enabled
    }
}
