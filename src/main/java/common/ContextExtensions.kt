/*
 * Reads a color from the current theme by attribute.
 */
package common

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

/** The color a theme attribute resolves to. */
fun Context.getThemeColor(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // A color resource is loaded by its id; otherwise the attribute held a literal color in data.
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}
