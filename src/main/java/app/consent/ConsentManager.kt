/*
 * Connects the app to the consent library. It builds one shared configuration from ConsentConfig,
 * creates a library instance tied to an activity, and routes the library's callbacks through the
 * client made in buildSpClient. tryRetrieveConsentStatus starts the first-run consent message and
 * tryShowPrivacyManager opens the settings screen. The loadingMessage and showingPrivacyManager
 * flags stop either one from starting twice, and they are cleared when the UI finishes, is
 * dismissed or fails, or when the activity is destroyed. needsConsentRetrieval makes the consent
 * checks fail until the library reports consent or an error.
 */
package app.consent

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.creation.ConfigOption
import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.creation.delegate.spConsentLibLazy
import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import com.sourcepoint.cmplibrary.util.campaignApplies
import com.sourcepoint.cmplibrary.util.clearAllData
import com.sourcepoint.cmplibrary.util.userConsents
import config.ConsentConfig
import consentview.ConsentViewFragment
import dialogs.ConsentDialogFragment
import dialogs.DialogListener
import events.StringFlow
import flipboard.activities.FlipboardActivity
import flipboard.core.R
import flipboard.gui.ConsentDialog
import flipboard.service.FlipboardManager
import flipboard.util.FlipLog
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONObject
import reporting.ErrorReporter
import strings.unify

object ConsentManager {

    /**
     * Set just before the first-run message loads and read by tryRetrieveConsentStatus to refuse a
     * second load. onError also reads it to name the failing step, so it must still be true when
     * onError runs.
     */
    private var loadingMessage = false
    /**
     * The privacy-manager counterpart of loadingMessage. It is set in tryShowPrivacyManager and
     * cleared by the same callbacks, dismiss listeners and destroy observer.
     */
    private var showingPrivacyManager = false

    private val log = FlipLog.create("consent", false)

    /**
     * Receives an empty string both when consent is ready and when the library fails, so the
     * emission itself is the signal; the consent strings come from the getters below.
     */
    val consentStringFlow = StringFlow<String>()

    // Stays true until the SourcePoint library has reported consent (or failed) in this session
    var needsConsentRetrieval = ConsentConfig.isUsNat() || ConsentConfig.isGdpr()

    /**
     * Built once, when the object is first used. The property id and name follow isBriefing and
     * the environment follows isStage. Each enabled regime adds its own campaign, so both USNAT
     * and GDPR can be registered together.
     */
    private val spConfig: SpConfig = config {
        accountId = 1142
        propertyId = if (FlipboardManager.instance.isBriefing) 29608 else 29607
        propertyName = if (FlipboardManager.instance.isBriefing) "android.briefing.v7" else "android.flipboard.v7"
        campaignsEnv = if (ConsentConfig.isStage()) CampaignsEnv.STAGE else CampaignsEnv.PUBLIC
        // The unary plus registers a campaign in the builder. The map form attaches the
        // CCPA-transition and legacy US privacy string options to USNAT only.
        if (ConsentConfig.isUsNat()) {
            +mapOf(
                CampaignType.USNAT to
                    setOf(ConfigOption.TRANSITION_CCPA_AUTH, ConfigOption.SUPPORT_LEGACY_USPSTRING)
            )
        }
        if (ConsentConfig.isGdpr()) {
            +CampaignType.GDPR
        }
    }

    /**
     * Each call makes a new library instance with its own client and destroy observer. Reading
     * consentLib on return forces the lazy value, so the observer later disposes this same
     * instance.
     */
    private fun loadConsentLib(activity: FlipboardActivity, allowDismissingDialog: Boolean): SpConsentLib {
        val consentLibLazy = spConsentLibLazy {
            spConfig = this@ConsentManager.spConfig
            // An id of "0" means there is no user, so authId is set only for a real id. The same
            // rule picks the id passed to loadMessage.
            FlipboardManager.instance.userSettings.id.takeIf { it != "0" }?.let { authId = it }
            this.activity = activity
            spClient = buildSpClient(activity = activity, allowDismissingDialog = allowDismissingDialog)
        }

        activity.lifecycle.addObserver(ConsentLibObserver(consentLibLazy))
        return consentLibLazy.consentLib
    }

    // Releases the consent library together with the activity it was created for
    private class ConsentLibObserver(private val consentLibLazy: Lazy<SpConsentLib>) : DefaultLifecycleObserver {
        /**
         * Removes itself first so it cannot fire again for this owner. Resetting both flags lets
         * the next activity start a message or privacy manager even when no finishing callback
         * arrived before the destroy.
         */
        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            log.d { "dispose SpConsentLib" }
            consentLibLazy.consentLib.dispose()
            loadingMessage = false
            showingPrivacyManager = false
        }
    }

    @JvmStatic
    fun tryRetrieveConsentStatus(flipboardActivity: FlipboardActivity): Boolean {
        val entryPoint = flipboardActivity.javaClass.simpleName
        if (!ConsentConfig.isGdpr() && !ConsentConfig.isUsNat()) {
            log.d { "[tryRetrieveConsentStatus] entry point: $entryPoint, skipping (consent disabled)" }
            return false
        }
        if (!needsConsentRetrieval) {
            log.d { "[tryRetrieveConsentStatus] entry point: $entryPoint, skipping (consent status already retrieved)" }
            return false
        }
        if (loadingMessage) {
            log.d { "[tryRetrieveConsentStatus] entry point: $entryPoint, skipping (already loading message)" }
            return false
        }
        // Set before the library is created, so a call made during loading hits the check above.
        loadingMessage = true
        log.d {
            "[tryRetrieveConsentStatus] entry point: $entryPoint, loading message, has Flipboard user ID: " +
                "${FlipboardManager.instance.userSettings.hasUserId}"
        }

        // Dismissing is not allowed here, so the native dialog for the first-run message ignores
        // the back button.
        val consentLib = loadConsentLib(activity = flipboardActivity, allowDismissingDialog = false)
        val flipboardUserId = FlipboardManager.instance.userSettings.id.takeIf { it != "0" }
        consentLib.loadMessage(flipboardUserId)
        return true
    }

    /**
     * Dims the activity overlay as soon as the client is built. consentDialog and dialogFragment
     * hold whichever container onUIReady chose, so that onUIFinished can close it.
     */
    private fun buildSpClient(activity: FlipboardActivity, allowDismissingDialog: Boolean): SpClient {
        activity.overlay.setDimmed(true).show()
        var consentDialog: ConsentDialog? = null
        var dialogFragment: ConsentDialogFragment? = null
        return object : SpClient {
            override fun onError(error: Throwable) {
                FlipboardManager.instance.runAfterConsent { activity.refresh() }
                // Built before the flags are cleared, because it reads them. When both flags are
                // true, the message-loading text wins.
                val shownMessage = buildString {
                    append("SourcePoint library failed to load")
                    when {
                        loadingMessage -> append(" when showing message")
                        showingPrivacyManager -> append(" when showing privacy manager")
                    }
                }
                log.d(error) { "[onError] $shownMessage" }
                ErrorReporter.report(error, shownMessage)
                loadingMessage = false
                showingPrivacyManager = false
                // Cleared even on failure, so the consent checks stop returning false and no
                // retrieval is retried this session. consentStringFlow still emits, as it does on
                // success.
                needsConsentRetrieval = false
                consentStringFlow.set("")
            }

            override fun onUIReady(view: View) {
                log.d { "[onUIReady]" }
                activity.refresh()
                // When the activity is no longer active, no UI is shown. The flags are cleared
                // here because no dismissal will happen to reset them.
                if (!activity.isActive()) {
                    loadingMessage = false
                    showingPrivacyManager = false
                } else if (FlipboardManager.instance.isNativeConsentEnabled) {
                    val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.rootView.height)
                    view.layoutParams = params
                    view.setBackgroundColor(Color.TRANSPARENT)
                    val dialog = ConsentDialog(
                        context = activity,
                        themeResId = R.style.ConsentMessageThemeTransparent
                    ).apply {
                        setContentView(view)
                        setFullScreen(false)
                        setCanceledOnTouchOutside(false) // Prevents dismissing the dialog by touching outside of it
                        setCancelable(allowDismissingDialog) // Whether the dialog can be dismissed with the back button
                        behavior.peekHeight = activity.rootView.height
                        // Any dismissal, whether by the back button or by onUIFinished, clears
                        // both flags.
                        setOnDismissListener {
                            onDialogDismissed(it)
                        }
                    }
                    consentDialog = dialog
                    consentDialog?.show()
                } else {
                    view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    view.setBackgroundColor(Color.TRANSPARENT)
                    dialogFragment = ConsentViewFragment(view).apply {
                        setCancelable(false)
                        setDismissible(false)
                        setListener(PrivacyDialogListener())
                    }
                    dialogFragment?.show(activity.supportFragmentManager, "consent")
                }
            }

            /**
             * Only the container created in onUIReady is non-null, so only that one is dismissed.
             * Removing the view from its parent leaves it detached after the message closes.
             */
            override fun onUIFinished(view: View) {
                log.d { "[onUIFinished]" }
                consentDialog?.dismiss()
                dialogFragment?.dismiss()
                (view.parent as? ViewGroup)?.removeView(view)
            }

            override fun onMessageReady(message: JSONObject) {
                log.d { "[onMessageReady]" }
            }

            /**
             * Marks retrieval as complete for the consent checks. loadingMessage stays set until
             * onSpFinished.
             */
            override fun onConsentReady(consent: SPConsents) {
                log.d { "[onConsentReady] >>" }
                activity.refresh()
                log.d { "   US Nat applies: ${isUsNatApplies()}, US Nat consent: ${getUsNatConsentString()}, CCPA consent: ${getCcpaConsentString()}" }
                log.d { "   GDPR applies: ${isGdprApplies()}, consent: ${getGdprConsentString()}" }
                needsConsentRetrieval = false
                consentStringFlow.set("")
                log.d { "<< [onConsentReady]" }

            }

            /**
             * Returns the action unchanged, so the library applies the user's choice as given.
             */
            override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
                log.d { "[onAction] action type: ${consentAction.actionType.name}" }
                return consentAction
            }

            /**
             * Clears both flags once the library has finished its flow.
             */
            override fun onSpFinished(sPConsents: SPConsents) {
                log.d { "[onSpFinished]" }
                loadingMessage = false
                showingPrivacyManager = false
            }

            override fun onNoIntentActivitiesFound(url: String) {
                log.d { "[onNoIntentActivitiesFound]" }
            }

            override fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController) {
                log.d { "[onNativeMessageReady]" }
            }

            private fun onDialogDismissed(dialogInterface: DialogInterface) {
                loadingMessage = false
                showingPrivacyManager = false
            }

            inner class PrivacyDialogListener : DialogListener() {
                override fun onDismissed(dialog: DialogFragment) {
                    loadingMessage = false
                    showingPrivacyManager = false
                }
            }
        }
    }

    /**
     * Clears the library's own stored data first, then removes the legacy CCPA keys from the
     * default shared preferences.
     */
    fun clearAllConsentData(context: Context) {
        log.d("[clearAllConsentData]")
        clearAllData(context)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit {
            remove("sp.ccpa.authId")
            remove("sp.ccpa.metaData")
            remove("sp.ccpa.ccpaApplies")
            remove("sp.ccpa.userConsent")
        }
    }

    /**
     * Reads the US privacy string from the USNAT campaign's GPP data. It returns null when there
     * is no USNAT consent, the key is missing, or the value is not a JSON primitive.
     */
    fun getCcpaConsentString(): String? {
        return (userConsents(FlipboardManager.instance.appContext)
            .usNat
            ?.consent
            ?.gppData
            ?.get("IABUSPrivacy_String") as? JsonPrimitive)
            ?.content
            ?.unify()
    }

    fun isGdprApplies(): Boolean =
        campaignApplies(FlipboardManager.instance.appContext, campaign = CampaignType.GDPR)

    fun getGdprConsentString(): String? {
        return userConsents(FlipboardManager.instance.appContext)
            .gdpr
            ?.consent
            ?.euconsent
            ?.unify()
    }

    /**
     * Decision order: GDPR not enforced gives true; retrieval still pending gives false; campaign
     * not applying gives true; otherwise true only when a consent string is stored. For example,
     * enforced, retrieved, applying and with no stored string gives false.
     */
    fun isGdprConsentOk(): Boolean {
        val enforceGdpr = ConsentConfig.isGdpr()
        if (!enforceGdpr) {
            return true
        }

        // Don't accept the consent stored by SourcePoint while a new consent message is required.
        if (needsConsentRetrieval) {
            return false
        }

        if (!isGdprApplies()) {
            return true
        }
        val currentConsent = getGdprConsentString()
        return currentConsent != null
    }

    /**
     * Same steps as isGdprConsentOk, applied to the USNAT campaign and its GPP string.
     */
    fun isUsNatConsentOk(): Boolean {
        val enforceUsNat = ConsentConfig.isUsNat()
        if (!enforceUsNat) {
            return true
        }

        // Don't accept the consent stored by SourcePoint while a new consent message is required.
        if (needsConsentRetrieval) {
            return false
        }

        if (!isUsNatApplies()) {
            return true
        }
        val currentConsent = getUsNatConsentString()
        return currentConsent != null
    }

    fun isUsNatApplies(): Boolean =
        campaignApplies(FlipboardManager.instance.appContext, campaign = CampaignType.USNAT)

    /**
     * Same lookup as getCcpaConsentString, but it reads the GPP header string key.
     */
    fun getUsNatConsentString(): String? {
        return (userConsents(FlipboardManager.instance.appContext)
            .usNat
            ?.consent
            ?.gppData
            ?.get("IABGPP_HDR_GppString") as? JsonPrimitive)
            ?.content
            ?.unify()
    }

    /**
     * Opens the privacy manager for one campaign only. USNAT wins when both are configured and
     * apply, so GDPR is used only when USNAT is not.
     */
    fun tryShowPrivacyManager(activity: FlipboardActivity) {
        if (showingPrivacyManager) {
            log.d("[tryShowConsentPrivacyManager] skipping (already showing privacy manager)")
            return
        }
        val campaignType = if (ConsentConfig.isUsNat() && isUsNatApplies()) {
            CampaignType.USNAT
        } else if (ConsentConfig.isGdpr() && isGdprApplies()) {
            CampaignType.GDPR
        } else {
            log.d("[tryShowConsentPrivacyManager] skipping (consent not needed)")
            return
        }
        // Set before the library is created, so a repeated tap while loading is refused by the
        // check above.
        showingPrivacyManager = true
        log.d("[tryShowConsentPrivacyManager] loading privacy manager for ${campaignType.name}")
        // Dismissing is allowed here, so the native dialog can be closed with the back button.
        val spConsentLib = loadConsentLib(activity, true)
        // The privacy manager id depends on the campaign and on isBriefing.
        val pmId = when (campaignType) {
            CampaignType.USNAT -> if (FlipboardManager.instance.isBriefing) "1114609" else "1114604"
            CampaignType.GDPR -> if (FlipboardManager.instance.isBriefing) "758440" else "758457"
            else -> return
        }
        spConsentLib.loadPrivacyManager(
            pmId,
            PMTab.PURPOSES,
            campaignType
        )
    }

    private fun unwrapLib(lib: Lazy<SpConsentLib>): SpConsentLib = lib.value
    /**
     * Reading this property returns Lazy.value, which creates the library if it has not been
     * created yet.
     */
    private val Lazy<SpConsentLib>.consentLib: SpConsentLib
        get() = unwrapLib(this)

}
