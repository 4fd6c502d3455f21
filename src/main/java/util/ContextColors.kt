package util

import android.content.Context
import android.graphics.ColorFilter
import extensions.colorFilter
import extensions.getColorCompat

object ContextColors {
    /** A filter that paints in the color resource [colorRes]. */
    fun colorFilter(context: Context, colorRes: Int): ColorFilter = colorFilter(context.getColorCompat(colorRes))
}
