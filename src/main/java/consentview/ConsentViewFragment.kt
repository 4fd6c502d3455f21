package consentview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dialogs.ConsentDialogFragment

/** Shows a consent library's message view in a dialog over the whole window. */
class ConsentViewFragment(private val consentView: View) : ConsentDialogFragment() {
    /**
     * No frame and a translucent theme, so only the consent view shows over the window.
     */
    init {
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = consentView
}
