// STAND-IN for SourcePoint's consent SDK (com.sourcepoint.cmplibrary), which no registry here serves:
// only the members the app calls.
package com.sourcepoint.cmplibrary

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ActionType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import com.sourcepoint.cmplibrary.util.hasConsent
import com.sourcepoint.cmplibrary.util.saveApplies
import com.sourcepoint.cmplibrary.util.saveChoice
import com.sourcepoint.cmplibrary.util.userConsents

interface SpConsentLib {
    fun loadMessage(authId: String?)
    fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType)
    fun dispose()
}

/**
 * Which campaigns apply to the user is the SDK server's answer (from where the user is); here it
 * is this setting in the default preferences: campaign names, comma-separated ("" for none). Unset,
 * every campaign of the config applies; a name the library doesn't know fails the load.
 */
const val APPLIES_SETTING = "sp.standin.applies"

/**
 * Shows a plain message (title, Accept, Reject) for the campaigns that apply and have no stored
 * choice, or the privacy manager for one campaign, and stores the choice per campaign.
 */
internal class StandInConsentLib(
    private val activity: Activity,
    private val spConfig: SpConfig,
    private var authId: String?,
    private val spClient: SpClient,
) : SpConsentLib {
    private val handler = Handler(Looper.getMainLooper())

    override fun loadMessage(authId: String?) {
        this.authId = authId ?: this.authId
        handler.post {
            val applying = try {
                applyingCampaigns()
            } catch (e: IllegalArgumentException) {
                return@post spClient.onError(e)
            }
            saveApplies(activity, spConfig.campaigns.map { it.campaignType }, applying)
            val unanswered = applying.filter { !hasConsent(activity, it) }
            if (unanswered.isEmpty()) {
                val consents = userConsents(activity)
                spClient.onConsentReady(consents)
                spClient.onSpFinished(consents)
            } else {
                show("Your privacy choices", unanswered)
            }
        }
    }

    /**
     * pmId and pmTab are ignored here and the same plain message is shown, unlike SourcePoint's
     * SDK, which loads the privacy manager with that id and opens that tab.
     */
    override fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType) {
        handler.post { show("Privacy settings", listOf(campaignType)) }
    }

    override fun dispose() = handler.removeCallbacksAndMessages(null)

    private fun applyingCampaigns(): List<CampaignType> {
        val configured = spConfig.campaigns.map { it.campaignType }
        val setting = PreferenceManager.getDefaultSharedPreferences(activity).getString(APPLIES_SETTING, null)
            ?: return configured
        return setting.split(',').filter { it.isNotEmpty() }.map { CampaignType.valueOf(it) }.filter { it in configured }
    }

    private fun show(title: String, campaigns: List<CampaignType>) {
        val view = FrameLayout(activity)
        val card = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(48, 48, 48, 48)
        }
        card.addView(TextView(activity).apply { text = title; textSize = 20f; setTextColor(Color.BLACK) })
        card.addView(TextView(activity).apply {
            text = "We and our partners store and read data on this device (${campaigns.joinToString()})."
            setTextColor(Color.DKGRAY)
        })
        for ((label, actionType) in listOf("Accept" to ActionType.ACCEPT_ALL, "Reject" to ActionType.REJECT_ALL)) {
            card.addView(Button(activity).apply { text = label; setOnClickListener { choose(view, campaigns, actionType) } })
        }
        view.addView(card, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
        spClient.onUIReady(view)
    }

    private fun choose(view: View, campaigns: List<CampaignType>, actionType: ActionType) {
        val action = spClient.onAction(view, ConsentAction(actionType))
        saveChoice(activity, spConfig, campaigns, action.actionType, authId)
        val consents = userConsents(activity)
        spClient.onConsentReady(consents)
        spClient.onUIFinished(view)
        spClient.onSpFinished(consents)
    }
}
