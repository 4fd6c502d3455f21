// STAND-IN for SourcePoint's consent SDK (com.sourcepoint.cmplibrary), which no registry here serves:
// only the members the app calls.
package com.sourcepoint.cmplibrary

import android.view.View
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import org.json.JSONObject

/**
 * What the library reports to the app, on the main thread. A message goes onUIReady, onAction,
 * onConsentReady, onUIFinished, onSpFinished; a load with nothing to ask goes onConsentReady,
 * onSpFinished; a failed load goes onError.
 */
interface SpClient {
    fun onUIReady(view: View)
    fun onAction(view: View, consentAction: ConsentAction): ConsentAction
    fun onConsentReady(consent: SPConsents)
    fun onUIFinished(view: View)
    fun onSpFinished(sPConsents: SPConsents)
    fun onError(error: Throwable)
    fun onMessageReady(message: JSONObject)
    fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController)
    fun onNoIntentActivitiesFound(url: String)
}

/** Drives a native message; the stand-in shows no native messages. */
interface NativeMessageController
