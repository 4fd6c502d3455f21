package commentary

import androidx.annotation.StringRes
import com.flipboard.data.models.Commentary
import flipboard.core.R

/**
 * The actions a comment's menu can offer; each label is the string resource shown for it.
 */
enum class MenuAction(@StringRes val label: Int) {
    REMOVE(R.string.menu_remove),
    COPY(R.string.menu_copy),
    BLOCK(R.string.menu_block),
    MUTE(R.string.menu_mute),
    REPORT(R.string.menu_report),
}

/** One entry of a comment's menu and what it does with the comment. */
class MenuItem(val action: MenuAction, val onClick: (Commentary?) -> Unit)
