/*
 * Tests ProfileActivity's header against a FlapStubServer, building the activity with Robolectric
 * from ProfileActivity.intent with or without a Section. open signs in the given user unless uid
 * is null, in which case the header is built with no signed-in account. The text helper returns
 * null for a view that is not visible, so one assertion checks both the text and whether it shows.
 * The last test drives the app bar's behaviour with nested pre-scrolls to check how the avatar
 * moves and shrinks while the card stays still.
 */
package flipboard.activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.flipboard.data.models.ValidSectionLink
import com.google.android.material.appbar.AppBarLayout
import flipboard.core.R
import flipboard.gui.board.ProfileHeaderView
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionMetadata
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.FlapStubServer
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    private val server = FlapStubServer().start()

    @After
    fun stop() = server.stop()

    private fun open(uid: String?, section: Section? = null): ProfileActivity {
        if (uid != null) server.signIn(FlipboardManager.instance.preferences, uid)
        val intent = ProfileActivity.intent(RuntimeEnvironment.getApplication(), section)
        return Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
    }

    /**
     * Gone and invisible views both read as null.
     */
    private fun ProfileActivity.text(id: Int): String? = findViewById<TextView>(id)!!.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun ProfileActivity.shown(id: Int): Boolean = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun showsTheSignedInAccount() {
        val screen = open("1001")
        // These values come from the preferences that signIn wrote for user 1001.
        assertEquals("Ann Reader", screen.text(R.id.profile_header_name))
        assertEquals("ann", screen.text(R.id.profile_header_username))
        assertEquals("Reads about space and cooking.", screen.text(R.id.profile_header_bio))
        assertNotNull(screen.findViewById<ImageView>(R.id.profile_header_avatar)!!.drawable)
        assertEquals("1.2K", screen.text(R.id.profile_header_followers_count))
        assertEquals(true, screen.shown(R.id.profile_header_followers_count_separator))
    }

    @Test
    fun federatedUsernameIsFormattedAndNoFlipboardAccountShowsYourProfile() {
        val signedOut = open(null)
        assertEquals("Your profile", signedOut.text(R.id.profile_header_name))
        assertNull(signedOut.text(R.id.profile_header_username))
        assertNull(signedOut.text(R.id.profile_header_bio))

        // User 1002's username is shown with a leading @, unlike the plain "ann" of user 1001.
        assertEquals("@bo", open("1002").text(R.id.profile_header_username))
    }

    @Test
    fun followersHideWhenTheUserHidesThemOrTheCountIsBlank() {
        for (uid in listOf("1002", "1003")) {
            val screen = open(uid)
            // The uid is passed as the assertion message, so a failure names the user.
            assertNull(uid, screen.text(R.id.profile_header_followers_count))
            assertEquals(uid, false, screen.shown(R.id.profile_header_followers_count_separator))
        }
    }

    @Test
    fun showsAProfileSection() {
        val link = ValidSectionLink("flipboard/user/7", "author", "user", "Dee Poster", username = "dee@social.example",
            verifiedType = "blue", description = "Posts about rivers.")
        // The third SectionMetadata argument is the followers text shown in the header; "activity"
        // is the feed type under which the badge appears.
        val screen = open("1001", Section("flipboard/user/7", "Dee Poster", "activity", SectionMetadata(link, true, "340")))
        assertEquals("Dee Poster", screen.text(R.id.profile_header_name))
        // The section's username gets a leading @.
        assertEquals("@dee@social.example", screen.text(R.id.profile_header_username))
        assertEquals("Posts about rivers.", screen.text(R.id.profile_header_bio))
        assertEquals("340", screen.text(R.id.profile_header_followers_count))
        assertEquals(true, screen.shown(R.id.profile_header_avatar_badge))
        // compoundDrawables[2] is the right-hand drawable of a TextView, where the verified icon
        // is placed.
        assertNotNull(screen.findViewById<TextView>(R.id.profile_header_name)!!.compoundDrawables[2])
    }

    @Test
    fun badgeOnlyForActivityFeedsAndVerifiedIconOnlyWithAVerifiedType() {
        val link = ValidSectionLink("flipboard/user/8", "author", "user", "Eve", username = "eve")
        val screen = open("1001", Section("flipboard/user/8", "Eve", "profile", SectionMetadata(link)))
        // This username is shown without the @ that Dee's got.
        assertEquals("eve", screen.text(R.id.profile_header_username))
        assertEquals(false, screen.shown(R.id.profile_header_avatar_badge))
        assertNull(screen.findViewById<TextView>(R.id.profile_header_name)!!.compoundDrawables[2])

        val header = screen.findViewById<ProfileHeaderView>(R.id.profile_header_view)!!
        header.bindSection(Section("flipboard/user/7", "Dee", "profile", SectionMetadata(link.copy(verifiedType = "blue"))))
        header.bindSection(Section("flipboard/user/8", "Eve", "profile", SectionMetadata(link)))
        // Binding an unverified section after a verified one clears the icon, so bindSection
        // resets what an earlier bind set.
        assertNull(screen.findViewById<TextView>(R.id.profile_header_name)!!.compoundDrawables[2])
    }

    @Test
    fun scrollingTheAppBarMovesAndScalesTheAvatarAndKeepsTheCardStill() {
        val screen = open("1001")
        val appBar = screen.findViewById<AppBarLayout>(R.id.profile_app_bar)!!
        val avatar = screen.findViewById<View>(R.id.profile_header_avatar)!!
        val placeholder = screen.findViewById<View>(R.id.profile_header_avatar_placeholder)!!
        val card = screen.findViewById<View>(R.id.profile_header_card)!!
        // The scroll range is 0 until layout has run, so the test waits for it.
        waitFor { appBar.totalScrollRange > 0 }
        val behavior = (appBar.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior
        val coordinator = appBar.parent as CoordinatorLayout
        val range = appBar.totalScrollRange
        // The avatar's centre is in the coordinator's coordinates and includes its translation.
        val avatarCenterY = { appBar.top + avatar.top + avatar.height / 2 + avatar.translationY }
        val startY = avatarCenterY()

        // 20% of the range is half of the avatar's way (it arrives at 40%).
        behavior.onNestedPreScroll(coordinator, appBar, appBar, 0, range / 5, IntArray(2), 0)
        assertEquals(-range / 5, appBar.top)
        // The card's translation cancels the app bar's movement, so its top stays at 0 in the
        // coordinator.
        assertEquals(0f, appBar.top + card.top + card.translationY)
        assertEquals(0.7f, avatar.scaleX, 0.01f)
        val placeholderCenterY = placeholder.top + placeholder.height / 2f
        assertEquals((startY + placeholderCenterY) / 2, avatarCenterY(), 1f)

        // Asking for the full range once more is limited by the app bar to -range.
        behavior.onNestedPreScroll(coordinator, appBar, appBar, 0, range, IntArray(2), 0)
        assertEquals(-range, appBar.top)
        assertEquals(0f, appBar.top + card.top + card.translationY)
        assertEquals(0.4f, avatar.scaleY, 0.001f)
        // Fully collapsed, the avatar's centre matches the placeholder's on both axes, at 40%
        // scale.
        assertEquals(placeholderCenterY, avatarCenterY(), 1f)
        assertEquals(placeholder.left + placeholder.width / 2f, avatar.left + avatar.width / 2 + avatar.translationX, 1f)
    }
}
