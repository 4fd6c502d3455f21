/*
 * Walks the GDPR consent flow on the profile screen against FlapStubServer, printing each dialog's
 * texts and the stored consent after each answer. The GDPR flag is committed before the activity
 * is built, so the screen starts with GDPR enforced. press waits for the latest dialog to show,
 * prints it, and clicks its only button with the given label.
 */
package start

import android.view.View
import android.widget.Button
import app.consent.ConsentManager
import config.ConsentConfig
import flipboard.activities.ProfileActivity
import flipboard.core.R
import flipboard.service.FlipboardManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.FlapStubServer
import testing.waitFor

/** Starts a screen with GDPR enforced: prints the consent message, accepts it, opens the privacy manager. */
@RunWith(RobolectricTestRunner::class)
class ConsentStart {
    @Test
    fun run() {
        val server = FlapStubServer().start()
        val prefs = FlipboardManager.instance.preferences
        server.signIn(prefs, "1001")
        prefs.edit().putBoolean(ConsentConfig.KEY_GDPR, true).commit()
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.intent(FlipboardManager.instance.appContext, null)).setup().get()
        press("Consent message", "Accept")
        println("GDPR consent: ${ConsentManager.getGdprConsentString()}, ok: ${ConsentManager.isGdprConsentOk()}")
        // The privacy settings menu item brings up the privacy manager dialog, which the second
        // press answers.
        shadowOf(activity).clickMenuItem(R.id.privacy_settings)
        press("Privacy manager", "Reject")
        println("GDPR consent: ${ConsentManager.getGdprConsentString()}")
        server.stop()
    }

    private fun press(title: String, button: String) {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        printScreen(title, root)
        // findViewsWithText matches case-insensitive substrings, so several views may match;
        // filtering to Buttons and calling single() fails unless exactly one button carries the
        // label.
        val found = ArrayList<View>().also { root.findViewsWithText(it, button, View.FIND_VIEWS_WITH_TEXT) }
        println("-> $button")
        found.filterIsInstance<Button>().single().performClick()
    }
}
