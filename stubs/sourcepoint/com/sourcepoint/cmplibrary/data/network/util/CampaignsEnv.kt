// STAND-IN for SourcePoint's consent SDK (com.sourcepoint.cmplibrary), which no registry here serves:
// only the members the app calls.
package com.sourcepoint.cmplibrary.data.network.util

/** The SourcePoint environment the campaigns come from. */
enum class CampaignsEnv { STAGE, PUBLIC }
