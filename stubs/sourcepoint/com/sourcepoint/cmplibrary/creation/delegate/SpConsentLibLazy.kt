// STAND-IN for SourcePoint's consent SDK (com.sourcepoint.cmplibrary), which no registry here serves:
// only the members the app calls.
package com.sourcepoint.cmplibrary.creation.delegate

import android.app.Activity
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.StandInConsentLib
import com.sourcepoint.cmplibrary.model.exposed.SpConfig

class SpConsentLibBuilder {
    lateinit var spConfig: SpConfig
    var authId: String? = null
    lateinit var activity: Activity
    lateinit var spClient: SpClient
}

/** A library instance for one activity, built when first used. */
fun spConsentLibLazy(dsl: SpConsentLibBuilder.() -> Unit): Lazy<SpConsentLib> = lazy {
    val builder = SpConsentLibBuilder().apply(dsl)
    StandInConsentLib(builder.activity, builder.spConfig, builder.authId, builder.spClient)
}
