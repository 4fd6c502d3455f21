// STAND-IN for SourcePoint's consent SDK (com.sourcepoint.cmplibrary), which no registry here serves:
// only the members the app calls.
package com.sourcepoint.cmplibrary.exception

/** A consent campaign: the EU's GDPR or the US national privacy laws. */
enum class CampaignType { GDPR, USNAT }
