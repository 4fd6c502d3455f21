package common

import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat

/** Activity transitions that start from a view. */
object ViewTransitions {
    /** A scale-up from [view]'s bounds, as start options. */
    fun fromView(view: View): Bundle? =
        ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height).toBundle()
}
