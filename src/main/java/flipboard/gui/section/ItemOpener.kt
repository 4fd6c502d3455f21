/*
 * Opens a story by passing its source URL to an ACTION_VIEW intent, started from the view's
 * context.
 */
package flipboard.gui.section

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import feed.FeedItemWrapper
import flipboard.model.FeedItem
import flipboard.service.Section

/** Opens a story: its web page, in whatever app views it. */
object ItemOpener {
    fun openItem(
        item: FeedItemWrapper<FeedItem>,
        section: Section,
        transition: Bundle?,
        animate: Boolean,
        view: View,
        navFrom: String
    ) {
        // An item with no source URL opens nothing; the transition options go along only when
        // animate is true.
        val url = item.item.sourceURL ?: return
        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)), if (animate) transition else null)
    }
}
