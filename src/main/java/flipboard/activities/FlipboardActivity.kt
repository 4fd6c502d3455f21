package flipboard.activities

import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.consent.ConsentManager
import flipboard.core.R

/**
 * Base of every screen: a dimming overlay over the window, the content root, and refresh.
 */
open class FlipboardActivity : AppCompatActivity() {
    /**
     * Built on first use; it joins the window only when shown.
     */
    val overlay: Overlay by lazy { Overlay(this) }

    val rootView: View get() = findViewById(android.R.id.content)!!

    /**
     * Active means not finishing and at least started.
     */
    fun isActive(): Boolean = !isFinishing && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /** Every screen asks for consent when it starts; the consent code skips what is not needed. */
    override fun onStart() {
        super.onStart()
        ConsentManager.tryRetrieveConsentStatus(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.privacy_settings, Menu.NONE, R.string.privacy_settings)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other items go to super; the privacy entry opens the privacy manager and is consumed
        // here.
        if (item.itemId != R.id.privacy_settings) return super.onOptionsItemSelected(item)
        ConsentManager.tryShowPrivacyManager(this)
        return true
    }

    /** Brings the screen up to date: the overlay goes; screens reload their content too. */
    open fun refresh() {
        overlay.hide()
    }

    /** A view over the whole window that takes the touches while it shows. */
    class Overlay(private val activity: FlipboardActivity) {
        /**
         * Clickable, so touches stop at the overlay rather than reaching the views under it.
         */
        val view = View(activity).apply { isClickable = true }

        fun setDimmed(dimmed: Boolean): Overlay {
            view.setBackgroundColor(if (dimmed) DIM_COLOR else Color.TRANSPARENT)
            return this
        }

        fun show() {
            // Added to the decor view once; later shows only change its visibility.
            if (view.parent == null) {
                (activity.window.decorView as ViewGroup).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            view.visibility = View.VISIBLE
        }

        fun hide() {
            // Hidden, not removed, so the next show reuses the same view.
            view.visibility = View.GONE
        }
    }

    companion object {
        private const val DIM_COLOR = 0x99000000.toInt()
    }
}
