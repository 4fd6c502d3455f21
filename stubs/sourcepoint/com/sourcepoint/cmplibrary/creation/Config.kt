// STAND-IN for SourcePoint's consent SDK (com.sourcepoint.cmplibrary), which no registry here serves:
// only the members the app calls.
package com.sourcepoint.cmplibrary.creation

import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.exposed.SpCampaign
import com.sourcepoint.cmplibrary.model.exposed.SpConfig

enum class ConfigOption { TRANSITION_CCPA_AUTH, SUPPORT_LEGACY_USPSTRING }

class SpConfigDataBuilder {
    var accountId = 0
    var propertyId = 0
    var propertyName = ""
    var campaignsEnv = CampaignsEnv.PUBLIC
    private val campaigns = mutableListOf<SpCampaign>()

    operator fun CampaignType.unaryPlus() {
        campaigns += SpCampaign(this, emptySet())
    }

    operator fun Map<CampaignType, Set<ConfigOption>>.unaryPlus() {
        forEach { (type, options) -> campaigns += SpCampaign(type, options) }
    }

    fun build() = SpConfig(accountId, propertyId, propertyName, campaignsEnv, campaigns.toList())
}

fun config(dsl: SpConfigDataBuilder.() -> Unit): SpConfig = SpConfigDataBuilder().apply(dsl).build()
