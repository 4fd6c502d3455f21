/*
 * Drives CommentsActivity through Compose semantics against a FlapStubServer, launching it with
 * ActivityScenario from the intent for an item and a likes flag. open signs in again and
 * relaunches after closing any earlier scenario, so one test can switch users or items. The view
 * model works off the main thread and through delayed posts, so checks wait in until, which
 * advances the main looper's clock in 100 ms steps for up to five seconds. Assertions read the
 * screen, the view model's commentsTree flow, dialogs and toasts, and the lists the server stores.
 */
package commentary

import android.app.AlertDialog
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import flipboard.activities.CommentsActivity
import flipboard.service.FlipboardManager
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.FlapStubServer
import stubs.server.Obj

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CommentsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = FlapStubServer().start()
    private val item = CommentItem(socialId = "flipboard-item-1", itemId = "item-1", sectionId = "section-1")
    private var opened: ActivityScenario<CommentsActivity>? = null
    private lateinit var screen: CommentsActivity

    @After
    fun stop() {
        opened?.close()
        server.stop()
    }

    private fun open(uid: String, item: CommentItem = this.item, likes: Boolean = false) {
        opened?.close()
        server.signIn(FlipboardManager.instance.preferences, uid)
        // onActivity keeps the launched instance so that viewModel and getCommentMenuItems can
        // reach it.
        opened = ActivityScenario.launch<CommentsActivity>(CommentsActivity.intent(FlipboardManager.instance.appContext, item, likes))
            .onActivity { screen = it }
    }

    /**
     * A provider on the activity returns the view model instance held in that activity's store,
     * the one the screen uses.
     */
    private val viewModel get() = ViewModelProvider(screen)[CommentaryViewModel::class.java]

    /** Runs the main looper, its clock too (the view model waits), until [condition] holds. */
    private fun until(condition: () -> Boolean) {
        // The deadline is measured in wall time; idleFor also moves the looper's own clock forward
        // so that delayed posts run, and the sleep lets background threads make progress between
        // rounds.
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * onAllNodesWithText is used because onNodeWithText fails when nothing, or more than one node,
     * matches.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = until { shows(text) }

    /**
     * Expects exactly one node with this text.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /** The buttons without text: the list's "+" (0); the composer's close (0) and send (1). */
    private fun iconButton(index: Int): SemanticsNodeInteraction =
        compose.onAllNodes(hasClickAction() and !hasText("", substring = true) and !hasSetTextAction())[index]

    /**
     * By default the "+" button opens the composer; the text is typed into the only field, and the
     * send button is tapped.
     */
    private fun write(text: String, start: () -> Unit = { iconButton(0).performClick() }) {
        start()
        compose.onNode(hasSetTextAction()).performTextInput(text)
        iconButton(1).performClick()
    }

    /** Picks [action] in the menu of the row showing [text]: the first "More" below it. */
    private fun menu(text: String, action: String) {
        // Waits until the tree holds the comment, so that its row and menu have been composed.
        until { tree().comments.any { it.text == text } }
        val mores = compose.onAllNodesWithText("More")
        // Keeps only the "More" buttons below the row's text and picks the nearest one; with the
        // text at 300 and "More" buttons at 250, 340 and 600, the button at 340 is chosen.
        val below = mores.fetchSemanticsNodes().map { it.boundsInRoot.top }.withIndex().filter { it.value > top(text) }
        mores[below.minBy { it.value }.index].performClick()
        compose.onNodeWithText(action).performClick()
    }

    /**
     * first() takes the flow's current tree without waiting for a change.
     */
    private fun tree() = runBlocking { viewModel.commentsTree.first() }

    private fun stored(id: String, from: List<Obj> = server.list("items")): Obj? =
        from.firstOrNull { it["id"] == id } ?: from.firstNotNullOfOrNull { stored(id, server.list("comments", it)) }

    @Test
    fun opensCommentsWithTheCountAndThreadsOrThePlaceholder() {
        open("1001")
        waitFor("What a landing!")
        until { !viewModel.isLoading() }
        // Each missing text is passed as the assertion message, which names the one that failed.
        listOf("6 comments", "Right on the pad.", "Replies from the fediverse", "Great photos!").forEach { assertTrue(it, shows(it)) }
        assertTrue(!shows("Cheap rockets here"))
        until { server.usageEvents.any { it["event_action"] == "social_card_view" } }
        // The event's data reports the section and item from the launch intent.
        val viewed = server.usageEvents.first { it["event_action"] == "social_card_view" }["event_data"] as Map<*, *>
        assertEquals(listOf("section-1", "item-1"), listOf(viewed["section_id"], viewed["item_id"]))

        open("1001", CommentItem(socialId = "flipboard-item-2", itemId = "item-2", sectionId = "section-1"))
        // An item with no comments shows the placeholder instead of threads.
        waitFor("Be the first to comment.")
    }

    @Test
    fun writesACommentAndAReply() {
        open("1001")
        waitFor("What a landing!")
        write("Nice flight")
        waitFor("Nice flight")
        waitFor("7 comments")

        // Starting from the first "Reply" button makes the written text a reply instead of a new
        // comment.
        write("Agreed") { compose.onAllNodesWithText("Reply")[0].performClick() }
        waitFor("8 comments")
        // The reply lands at the end of the first comment's replies, after "Right on the pad." and
        // before the next comment.
        assertTrue(top("Agreed") > top("Right on the pad.") && top("Agreed") < top("Where is the video?"))
        // On the server, the reply is stored as the last entry in activity-1's comments.
        assertEquals("Agreed", server.list("comments", stored("activity-1")!!).last()["text"])
    }

    @Test
    fun aToxicCommentWarnsAndOtherFailuresTellTheUser() {
        open("1001")
        waitFor("What a landing!")
        write("You idiot")
        // After the warning is accepted with OK, the comment is still posted, and the count rises
        // to 7.
        waitFor("This comment may be hurtful to others.")
        compose.onNodeWithText("OK").performClick()
        waitFor("7 comments")
        assertTrue(shows("You idiot"))

        open("1003")
        waitFor("What a landing!")
        write("Hello")
        until { ShadowDialog.getLatestDialog() is AlertDialog }
        // User 1003's attempt is answered with a dialog instead of a post.
        assertEquals("Verify your email address to comment.", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message)

        server.stop()
        // The composer is still open with "Hello", so tapping send again retries against the
        // stopped server, which ends in the toast.
        iconButton(1).performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Your comment could not be posted. Try again later.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun likesDeletesBlocksMutesReportsAndLoadsMore() {
        open("1001")
        waitFor("What a landing!")
        compose.onAllNodesWithText("Like")[0].performClick()
        waitFor("Liked")
        // The like is checked on the server as well as in the label.
        until { server.list("likes", stored("activity-1")!!).any { it["userid"] == "1001" } }

        compose.onNodeWithText("Load more comments").performClick()
        until { tree().comments.any { it.text == "The booster flew again." } }

        menu("Right on the pad.", "Remove")
        // Remove asks for confirmation before deleting, and the server then no longer holds
        // activity-2.
        compose.onNodeWithText("This comment will be removed.").assertExists()
        compose.onNodeWithText("OK").performClick()
        until { !shows("Right on the pad.") }
        assertNull(stored("activity-2"))

        menu("What a landing!", "Block")
        compose.onNodeWithText("OK").performClick()
        until { !shows("What a landing!") }
        assertEquals("1002", server.list("blocks").single()["userid"])
        // Blocking removes the blocked author's comment, and the like shown earlier goes with it,
        // while other authors' comments stay.
        assertTrue(shows("Where is the video?") && !shows("Liked"))

        menu("Great photos!", "Report")
        compose.onNodeWithText("OK").performClick()
        until { !shows("Great photos!") }
        // The report names the flagged comment's id, and the comment leaves the screen.
        assertEquals("activity-6", server.list("flags").single()["commentid"])

        menu("Where is the video?", "Mute")
        // Mute hides the comment without a confirmation step.
        until { !shows("Where is the video?") }
    }

    @Test
    fun opensTheLikesList() {
        open("1001", likes = true)
        waitFor("Bo Writer")
    }

    @Test
    fun menusOfferWhatTheUserMayDo() {
        open("1001")
        until { tree().comments.isNotEmpty() }
        // Splits the comments by whether user 1001 wrote them.
        val (own, others) = tree().comments.partition { it.userId == "1001" }
        fun actions(comment: com.flipboard.data.models.Commentary, caption: Boolean = false) =
            viewModel.getCommentMenuItems(screen, caption, comment).map { it.action }
        assertEquals(listOf(MenuAction.REMOVE, MenuAction.COPY), actions(own.first()))
        assertEquals(listOf(MenuAction.COPY, MenuAction.BLOCK, MenuAction.MUTE, MenuAction.REPORT), actions(others.first()))
        // The caption flag reduces the menu of the user's own comment to Copy alone.
        assertEquals(listOf(MenuAction.COPY), actions(own.first(), caption = true))
        assertEquals(6, viewModel.getCommentCount().value)
    }
}
