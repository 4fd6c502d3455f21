package flipboard.gui

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The bottom sheet that holds a consent message. */
class ConsentDialog(context: Context, themeResId: Int) : BottomSheetDialog(context, themeResId) {
    /** Full screen: the sheet opens expanded and skips its collapsed state. */
    fun setFullScreen(fullScreen: Boolean) {
        // skipCollapsed follows the flag either way; only true also expands, so false leaves an
        // open sheet's state alone.
        behavior.skipCollapsed = fullScreen
        if (fullScreen) behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
