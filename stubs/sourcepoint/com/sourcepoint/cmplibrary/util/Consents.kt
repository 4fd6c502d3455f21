// STAND-IN for SourcePoint's consent SDK (com.sourcepoint.cmplibrary), which no registry here serves:
// only the members the app calls.
package com.sourcepoint.cmplibrary.util

import android.content.Context
import com.sourcepoint.cmplibrary.creation.ConfigOption
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ActionType
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SPGDPR
import com.sourcepoint.cmplibrary.model.exposed.SPUsNat
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import com.sourcepoint.cmplibrary.model.exposed.UsNatConsent
import kotlinx.serialization.json.JsonPrimitive

// What the library stores, per campaign: "<campaign>.applies" and "<campaign>.consent" (its consent
// string), and "USNAT.usp" (the US Privacy string).
private fun store(context: Context) = context.getSharedPreferences("sp_consent", Context.MODE_PRIVATE)

fun campaignApplies(context: Context, campaign: CampaignType): Boolean =
    store(context).getBoolean("${campaign.name}.applies", false)

fun clearAllData(context: Context) = store(context).edit().clear().apply()

fun userConsents(context: Context): SPConsents {
    val store = store(context)
    val usp = store.getString("USNAT.usp", null)
    return SPConsents(
        gdpr = store.getString("GDPR.consent", null)?.let { SPGDPR(GDPRConsent(euconsent = it)) },
        usNat = store.getString("USNAT.consent", null)?.let {
            val gppData = mapOf("IABGPP_HDR_GppString" to JsonPrimitive(it))
            SPUsNat(UsNatConsent(if (usp == null) gppData else gppData + ("IABUSPrivacy_String" to JsonPrimitive(usp))))
        },
    )
}

internal fun hasConsent(context: Context, campaign: CampaignType) = store(context).contains("${campaign.name}.consent")

internal fun saveApplies(context: Context, campaigns: List<CampaignType>, applying: List<CampaignType>) {
    store(context).edit().apply { campaigns.forEach { putBoolean("${it.name}.applies", it in applying) } }.apply()
}

/**
 * The consent string says the campaign, the choice and the user it was made for; the US Privacy
 * string (kept with SUPPORT_LEGACY_USPSTRING) is "1YNN" accepted, "1YYN" opted out of sale.
 */
internal fun saveChoice(context: Context, spConfig: SpConfig, campaigns: List<CampaignType>, choice: ActionType, authId: String?) {
    val edit = store(context).edit()
    for (campaign in campaigns) {
        // This consent value is readable text here, unlike SourcePoint's SDK, whose euconsent is
        // an encoded IAB TCF consent string.
        edit.putString("${campaign.name}.consent", "${campaign.name.lowercase()}.${choice.name.lowercase()}.${authId ?: "anonymous"}")
        val options = spConfig.campaigns.firstOrNull { it.campaignType == campaign }?.options.orEmpty()
        if (campaign == CampaignType.USNAT && ConfigOption.SUPPORT_LEGACY_USPSTRING in options) {
            edit.putString("USNAT.usp", if (choice == ActionType.ACCEPT_ALL) "1YNN" else "1YYN")
        }
    }
    edit.apply()
}
