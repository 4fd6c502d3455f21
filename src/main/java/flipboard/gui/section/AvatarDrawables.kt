package flipboard.gui.section

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import extensions.getColorCompat
import flipboard.core.R

object AvatarDrawables {
    /** What an avatar shows while its image loads, or when there is none: a plain circle of [size] px. */
    fun placeholderDrawable(context: Context, accountName: String?, size: Int): Drawable? = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(context.getColorCompat(R.color.avatar_placeholder))
        // Gives the circle an intrinsic size of size by size: 48 gives a 48x48 px circle.
        setSize(size, size)
    }
}
