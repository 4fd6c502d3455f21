package start

import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.ProfileActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionMetadata
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.FlapStubServer

/**
 * Opens the profile screen for the signed-in user 1001 of the data file, then for a profile
 * section of user 1002 (as a profile search result opens it), and prints what each shows.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileStart {
    @Test
    fun run() {
        val server = FlapStubServer().start()
        server.signIn(FlipboardManager.instance.preferences, "1001")
        val app = RuntimeEnvironment.getApplication()
        // Each call builds a new activity. A null section shows the signed-in account's profile.
        fun show(title: String, section: Section?) {
            val screen = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.intent(app, section)).setup().get()
            printScreen(title, screen.rootView)
        }
        show("Profile: signed-in account", null)
        // !! stops the run if the data file has no user 1002.
        val user = server.user("1002")!!
        val link = ValidSectionLink("flipboard/user/1002", "author", "user", user["name"] as String?,
            username = user["username"] as String?, description = user["description"] as String?)
        show("Profile: section of user 1002", Section("flipboard/user/1002", user["name"] as String?, "activity",
            SectionMetadata(link, user["federated"] == true, user["followers"] as String?)))
        server.stop()
    }
}
