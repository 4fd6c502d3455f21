// STAND-IN for SourcePoint's consent SDK (com.sourcepoint.cmplibrary), which no registry here serves:
// only the members the app calls.
package com.sourcepoint.cmplibrary.model.exposed

import com.sourcepoint.cmplibrary.creation.ConfigOption
import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv
import com.sourcepoint.cmplibrary.exception.CampaignType

/** The property and the campaigns the app asks for, built by `config { }`. */
class SpConfig(
    val accountId: Int,
    val propertyId: Int,
    val propertyName: String,
    val campaignsEnv: CampaignsEnv,
    val campaigns: List<SpCampaign>,
)

class SpCampaign(val campaignType: CampaignType, val options: Set<ConfigOption>)
