// STAND-IN for SourcePoint's consent SDK (com.sourcepoint.cmplibrary), which no registry here serves:
// only the members the app calls.
package com.sourcepoint.cmplibrary.model.exposed

import kotlinx.serialization.json.JsonElement

/** The stored consent of each campaign; null for a campaign the user has not answered. */
class SPConsents(val gdpr: SPGDPR?, val usNat: SPUsNat?)

class SPGDPR(val consent: GDPRConsent)

class GDPRConsent(val euconsent: String)

class SPUsNat(val consent: UsNatConsent)

/** The GPP data: "IABGPP_HDR_GppString", and "IABUSPrivacy_String" with SUPPORT_LEGACY_USPSTRING. */
class UsNatConsent(val gppData: Map<String, JsonElement>)
