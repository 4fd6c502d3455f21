package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The view an image request loads a picture into. */
class FLMediaView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
