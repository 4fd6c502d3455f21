/*
 * Measures ProfileHeaderView at exactly 400 px wide with an unspecified height, lays it out, and
 * compares each child's bounds as [left, top, right, bottom]. The header is bound to an "activity"
 * section, so the avatar badge shows. The 56 px minimum height becomes the card's height and the
 * collapsed band in which the placeholder is centred. The tests cover left-to-right,
 * right-to-left, and a header whose bio is gone.
 */
package flipboard.gui.board

import android.view.View
import android.view.View.MeasureSpec
import androidx.appcompat.view.ContextThemeWrapper
import com.flipboard.data.models.ValidSectionLink
import flipboard.core.R
import flipboard.service.Section
import flipboard.service.SectionMetadata
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Positions after measure and layout; at the default density 1dp is 1px. */
@RunWith(RobolectricTestRunner::class)
class ProfileHeaderLayoutTest {
    /**
     * The theme wrapper supplies AppTheme's attributes to the view.
     */
    private fun header(direction: Int, bio: String?): ProfileHeaderView {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val link = ValidSectionLink("flipboard/user/7", "author", "user", "Dee", username = "dee", description = bio)
        return ProfileHeaderView(context, Robolectric.buildAttributeSet().build()).apply {
            layoutDirection = direction
            minimumHeight = 56
            bindSection(Section("flipboard/user/7", "Dee", "activity", SectionMetadata(link)))
            measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            layout(0, 0, 400, measuredHeight)
        }
    }

    /**
     * Reads a child's bounds in the header's coordinates.
     */
    private fun View.at(id: Int): List<Int> = findViewById<View>(id)!!.let { listOf(it.left, it.top, it.right, it.bottom) }

    @Test
    fun leftToRightStacksTheTextsBelowTheAvatarFromTheLeft() {
        val header = header(View.LAYOUT_DIRECTION_LTR, "Posts about rivers.")
        assertEquals(listOf(0, 0, 400, 56), header.at(R.id.profile_header_card))
        // The avatar is an 80 px square inset 16 px from the start and the top.
        assertEquals(listOf(16, 16, 96, 96), header.at(R.id.profile_header_avatar))
        // centred on the avatar's right edge, at its bottom
        assertEquals(listOf(84, 72, 108, 96), header.at(R.id.profile_header_avatar_badge))
        // centred in the collapsed band, at the start
        assertEquals(listOf(16, 12, 48, 44), header.at(R.id.profile_header_avatar_placeholder))
        val name = header.at(R.id.profile_header_name)
        // The name starts 8 px below the avatar's bottom (96 + 8 = 104).
        assertEquals(listOf(16, 104), name.take(2))
        val row = header.at(R.id.profile_header_username_and_followers_count)
        assertEquals(listOf(16, name[3]), row.take(2))
        val bio = header.at(R.id.profile_header_bio)
        // The bio sits 4 px below the username row and spans from 16 to 400 − 16 = 384.
        assertEquals(listOf(16, row[3] + 4, 384), bio.take(3))
        // Below the bio, 16 px of space ends the header.
        assertEquals(bio[3] + 16, header.measuredHeight)
    }

    @Test
    fun rightToLeftStartsFromTheRight() {
        val header = header(View.LAYOUT_DIRECTION_RTL, "Posts about rivers.")
        // Mirrored from the right: 400 − 16 − 80 = 304 to 384.
        assertEquals(listOf(304, 16, 384, 96), header.at(R.id.profile_header_avatar))
        // The badge is again centred on the avatar's right edge (384), as it was at 96 in
        // left-to-right.
        assertEquals(listOf(372, 72, 396, 96), header.at(R.id.profile_header_avatar_badge))
        // The placeholder moves to the right end: 384 − 32 = 352.
        assertEquals(listOf(352, 12, 384, 44), header.at(R.id.profile_header_avatar_placeholder))
        assertEquals(384, header.at(R.id.profile_header_name)[2])
        assertEquals(384, header.at(R.id.profile_header_username_and_followers_count)[2])
        assertEquals(listOf(16, 384), header.at(R.id.profile_header_bio).let { listOf(it[0], it[2]) })
    }

    @Test
    fun goneViewsTakeNoSpace() {
        val header = header(View.LAYOUT_DIRECTION_LTR, null)
        val row = header.at(R.id.profile_header_username_and_followers_count)
        // With no bio, the header ends at the row's bottom, so the bio's 4 px gap and the 16 px
        // below it both go.
        assertEquals(row[3], header.measuredHeight)
    }
}
