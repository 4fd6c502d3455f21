package um

import android.util.Log

object DebugFlags {
    /** Turns on the debug logs; also on when "flipboard" logs at DEBUG (setprop log.tag.flipboard DEBUG). */
    var enabled: Boolean = Log.isLoggable("flipboard", Log.DEBUG)
}
