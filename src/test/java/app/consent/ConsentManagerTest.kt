/*
 * Drives ConsentManager through ProfileActivity against FlapStubServer. The tests cover
 * first-start consent, native bottom-sheet consent, SDK failure, the privacy manager for each
 * campaign, clearing stored data, and the case with no campaign enforced. Each test starts signed
 * in as 1001, with GDPR and US national enforced and retrieval pending. Every activity is tracked
 * so @After can tear it down before the server stops. Stored consent strings are expected in the
 * form campaign.choice.user, for example gdpr.accept_all.1001.
 */
package app.consent

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.sourcepoint.cmplibrary.APPLIES_SETTING
import config.ConsentConfig
import consentview.ConsentViewFragment
import flipboard.activities.ProfileActivity
import flipboard.core.R
import flipboard.gui.ConsentDialog
import flipboard.service.FlipboardManager
import flipboard.service.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.FlapStubServer
import testing.waitFor

/**
 * ConsentManager is an object, built once per Robolectric sandbox from the settings of that moment.
 * Another instrumentation config gives this class a sandbox of its own, so @Before builds it with
 * both campaigns enforced whichever tests ran before.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.consent"])
class ConsentManagerTest {
    /**
     * Started at construction, and JUnit builds one instance per test, so each test gets a fresh
     * server.
     */
    private val server = FlapStubServer().start()
    private val prefs = FlipboardManager.instance.preferences
    /**
     * Every activity that start() builds is kept here, so destroyActivities can pause, stop and
     * destroy it.
     */
    private val controllers = mutableListOf<ActivityController<ProfileActivity>>()

    @Before
    fun enforceBothCampaigns() {
        server.signIn(prefs, "1001")
        prefs.edit().putBoolean(ConsentConfig.KEY_GDPR, true).putBoolean(ConsentConfig.KEY_US_NAT, true).commit()
        // Re-arms retrieval even if an earlier test in this sandbox cleared the flag.
        ConsentManager.needsConsentRetrieval = true
    }

    @After
    fun destroyActivities() {
        controllers.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    private fun start(): ProfileActivity {
        val controller = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.intent(FlipboardManager.instance.appContext, null))
        controllers += controller
        // The controller is recorded before setup, so even a screen whose setup throws is in the
        // cleanup list.
        return controller.setup().get()
    }

    /** Waits for the consent message (or privacy manager) and presses [button] in it. */
    private fun answer(button: String) {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The button must be found and clicked, and the click must close the dialog.
        assertTrue(click(dialog.window!!.decorView, button))
        assertFalse(dialog.isShowing)
    }

    /**
     * Depth-first search that stops at the first Button whose text equals the given text exactly
     * and whose performClick returns true; any view that is neither a Button nor a ViewGroup
     * yields false.
     */
    private fun click(view: View, text: String): Boolean = when (view) {
        is Button -> view.text == text && view.performClick()
        is ViewGroup -> (0 until view.childCount).any { click(view.getChildAt(it), text) }
        else -> false
    }

    /**
     * Runs queued main-looper work without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun firstStartAsksOnceAndAcceptingStoresConsent() {
        var ranAfterConsent = false
        // The callback is registered before any screen starts and must not run until consent is
        // given.
        FlipboardManager.instance.runAfterConsent { ranAfterConsent = true }
        val first = start()
        // Two screens start, but only the first hosts the consent fragment and a non-transparent
        // overlay; the second screen's overlay is never attached.
        val second = start()
        waitFor { first.supportFragmentManager.findFragmentByTag("consent") is ConsentViewFragment }
        assertNotNull(first.overlay.view.parent)
        assertNotEquals(Color.TRANSPARENT, (first.overlay.view.background as ColorDrawable).color)
        assertNull(second.overlay.view.parent)
        assertFalse(ConsentManager.isGdprConsentOk())
        assertFalse(ranAfterConsent)

        // One Accept answers both campaigns: the GDPR and US national strings are stored, and the
        // CCPA string reads 1YNN.
        answer("Accept")
        waitFor { ranAfterConsent }
        assertTrue(ConsentManager.isGdprConsentOk())
        assertTrue(ConsentManager.isUsNatConsentOk())
        assertEquals("gdpr.accept_all.1001", ConsentManager.getGdprConsentString())
        assertEquals("usnat.accept_all.1001", ConsentManager.getUsNatConsentString())
        assertEquals("1YNN", ConsentManager.getCcpaConsentString())
        // After the answer, the fragment is removed and the overlay is hidden, but it stays
        // attached.
        waitFor { first.supportFragmentManager.findFragmentByTag("consent") == null }
        assertEquals(View.GONE, first.overlay.view.visibility)
    }

    @Test
    fun nativeConsentShowsTheBottomSheetAndStoresARejection() {
        // With native consent on, a ConsentDialog bottom sheet is shown instead of the consent
        // fragment.
        prefs.edit().putBoolean(FlipboardManager.PREF_NATIVE_CONSENT, true).commit()
        start()
        waitFor { ShadowDialog.getLatestDialog() is ConsentDialog }
        answer("Reject")
        assertEquals("gdpr.reject_all.1001", ConsentManager.getGdprConsentString())
        // A rejection gives CCPA 1YYN instead of 1YNN, and a stored rejection still makes
        // isGdprConsentOk true.
        assertEquals("1YYN", ConsentManager.getCcpaConsentString())
        assertTrue(ConsentManager.isGdprConsentOk())
    }

    @Test
    fun sdkFailureClearsTheFlagsAndPendingRetrieval() {
        // An APPLIES_SETTING of unknown makes consent retrieval fail here. The failure must still
        // clear the pending retrieval, run the queued callback, let the checks pass and hide the
        // overlay.
        prefs.edit().putString(APPLIES_SETTING, "unknown").commit()
        var ranAfterConsent = false
        FlipboardManager.instance.runAfterConsent { ranAfterConsent = true }
        val activity = start()
        waitFor { ranAfterConsent }
        assertFalse(ConsentManager.needsConsentRetrieval)
        assertTrue(ConsentManager.isGdprConsentOk())
        assertEquals(View.GONE, activity.overlay.view.visibility)

        // Not left loading: asked again, the next screen loads the message.
        prefs.edit().remove(APPLIES_SETTING).commit()
        // Retrieval is re-armed by hand, because no new ConsentManager is built in this sandbox.
        ConsentManager.needsConsentRetrieval = true
        start()
        answer("Accept")
    }

    @Test
    fun privacyManagerOpensForUsNatFirstAndStoresTheChange() {
        val activity = start()
        answer("Accept")
        // With both campaigns applying, the privacy manager opens for US national first. Its
        // Reject changes only the US national and CCPA strings and leaves GDPR accepted.
        shadowOf(activity).clickMenuItem(R.id.privacy_settings)
        answer("Reject")
        assertEquals("usnat.reject_all.1001", ConsentManager.getUsNatConsentString())
        assertEquals("1YYN", ConsentManager.getCcpaConsentString())
        assertEquals("gdpr.accept_all.1001", ConsentManager.getGdprConsentString())
    }

    @Test
    fun onlyCampaignsThatApplyAreAskedAndOpenThePrivacyManager() {
        // An empty APPLIES_SETTING means no campaign applies. Retrieval finishes without a dialog,
        // the privacy settings item opens nothing, and both checks pass.
        prefs.edit().putString(APPLIES_SETTING, "").commit()
        val activity = start()
        waitFor { !ConsentManager.needsConsentRetrieval }
        shadowOf(activity).clickMenuItem(R.id.privacy_settings)
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(ConsentManager.isGdprConsentOk() && ConsentManager.isUsNatConsentOk())

        // With only GDPR applying, no US national string is stored, yet its check passes, and the
        // privacy manager opens for GDPR.
        prefs.edit().putString(APPLIES_SETTING, "GDPR").commit()
        ConsentManager.needsConsentRetrieval = true
        val next = start()
        answer("Accept")
        assertNull(ConsentManager.getUsNatConsentString())
        assertTrue(ConsentManager.isUsNatConsentOk())
        shadowOf(next).clickMenuItem(R.id.privacy_settings)
        answer("Reject")
        assertEquals("gdpr.reject_all.1001", ConsentManager.getGdprConsentString())
    }

    @Test
    fun clearAllConsentDataRemovesTheStoredConsentAndCcpaKeys() {
        val activity = start()
        answer("Accept")
        // Seeds two CCPA keys to show that clearAllConsentData removes them too while keeping the
        // signed-in user's uid.
        prefs.edit().putString("sp.ccpa.authId", "1001").putString("sp.ccpa.userConsent", "{}").commit()
        ConsentManager.clearAllConsentData(activity)
        assertNull(ConsentManager.getGdprConsentString())
        assertNull(ConsentManager.getUsNatConsentString())
        assertFalse(ConsentManager.isGdprApplies())
        assertFalse(prefs.contains("sp.ccpa.authId") || prefs.contains("sp.ccpa.userConsent"))
        assertTrue(prefs.contains(User.KEY_UID))
    }

    @Test
    fun withNoCampaignEnforcedNothingIsAskedAndTheChecksPass() {
        prefs.edit().putBoolean(ConsentConfig.KEY_GDPR, false).putBoolean(ConsentConfig.KEY_US_NAT, false).commit()
        // What ConsentManager starts with under these settings.
        ConsentManager.needsConsentRetrieval = false
        // With nothing enforced, runAfterConsent runs its block immediately, before any screen
        // starts.
        var ranAfterConsent = false
        FlipboardManager.instance.runAfterConsent { ranAfterConsent = true }
        assertTrue(ranAfterConsent)
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.privacy_settings)
        idle()
        // No overlay is attached, and the privacy settings item shows no dialog.
        assertNull(activity.overlay.view.parent)
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(ConsentManager.isGdprConsentOk() && ConsentManager.isUsNatConsentOk())
    }
}
