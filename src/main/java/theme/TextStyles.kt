/*
 * Named Compose text styles, each made of a font size in sp, a weight, and a style that defaults
 * to normal.
 */
package theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

enum class TextStyles(private val size: Int, private val weight: FontWeight, private val fontStyle: FontStyle = FontStyle.Normal) {
    Header(18, FontWeight.Bold),
    Author(14, FontWeight.Bold),
    LoadingLabel(16, FontWeight.Medium),
    ReplyHint(14, FontWeight.Normal, FontStyle.Italic);

    /**
     * Builds a new TextStyle on each call; for example, ReplyHint gives 14.sp, normal weight,
     * italic.
     */
    fun style(): TextStyle = TextStyle(fontSize = size.sp, fontWeight = weight, fontStyle = fontStyle)
}
