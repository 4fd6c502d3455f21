package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The busy spinner: an indeterminate progress bar. */
class FLBusyView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs)
