/*
 * Creates the app-wide FlipboardManager when the process starts, before any activity reads
 * FlipboardManager.instance.
 */
package flipboard.app

import android.app.Application
import flipboard.service.FlipboardManager

class FlipboardApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FlipboardManager.instance = FlipboardManager(this)
    }
}
