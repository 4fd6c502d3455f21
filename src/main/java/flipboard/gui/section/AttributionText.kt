/*
 * Builds a story's attribution as styled text: an optional leading "from" word, then the name,
 * then an optional period, with everything in one color.
 */
package flipboard.gui.section

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import flipboard.core.R
import flipboard.model.FeedItem
import flipboard.service.Section

/** The "from" line of a story: its author, or else its section's title, in [color]. */
object AttributionText {
    fun build(
        context: Context,
        section: Section?,
        item: FeedItem?,
        color: Int,
        boldFromName: Boolean,
        includeLeadingFrom: Boolean,
        includeTrailingPeriod: Boolean
    ): CharSequence? {
        // The item's author comes before the section title; with neither one, nothing is built and
        // null is returned.
        val name = item?.authorDisplayName ?: section?.title ?: return null
        val text = SpannableStringBuilder()
        if (includeLeadingFrom) text.append(context.getString(R.string.attribution_from)).append(' ')
        // Kept so the bold span covers only the name, not the leading word or the trailing period.
        val nameStart = text.length
        text.append(name)
        if (boldFromName) text.setSpan(StyleSpan(Typeface.BOLD), nameStart, text.length, 0)
        if (includeTrailingPeriod) text.append('.')
        // Applied last so the color also covers the period appended just above.
        text.setSpan(ForegroundColorSpan(color), 0, text.length, 0)
        return text
    }
}
