/*
 * Launches the comments screen twice against FlapStubServer, first for comments and then for
 * likes. Each launch is polled until its view model reports it has loaded, and then every text
 * node that Compose exposes is printed. The server must be started and signed in before the first
 * launch, and it is stopped only after both launches.
 */
package start

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import commentary.CommentItem
import commentary.CommentsStatus
import commentary.CommentaryViewModel
import commentary.LikesCommentaryViewModel
import flipboard.activities.CommentsActivity
import flipboard.service.FlipboardManager
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.FlapStubServer

/**
 * Opens the comments screen of a stand-in item as user 1001 (Ann), then its likes list, and prints
 * the texts each shows. Run: mvn -q test -Dtest='CommentsStart' -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CommentsStart {
    /**
     * An empty compose rule launches nothing itself; it only lets the test query the Compose
     * content of the activity that ActivityScenario starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun open(item: CommentItem, likes: Boolean, loaded: (CommentsActivity) -> Boolean, title: String) {
        ActivityScenario.launch<CommentsActivity>(CommentsActivity.intent(FlipboardManager.instance.appContext, item, likes)).use { scenario ->
            lateinit var screen: CommentsActivity
            // onActivity hands back the live activity, which is kept so the loaded check can look
            // up its view models.
            scenario.onActivity { screen = it }
            // Polls for at most five seconds. Each round advances the paused main looper by 100 ms
            // so queued work runs, then sleeps 10 ms. If the deadline passes, the texts are
            // printed anyway.
            val deadline = System.currentTimeMillis() + 5000
            while (!loaded(screen) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(10)
            }
            println("== $title")
            // An empty substring matches every node that has a Text property, so this prints all
            // texts on screen, with each node's parts joined by spaces.
            compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().forEach { node ->
                println("  " + node.config[SemanticsProperties.Text].joinToString(" "))
            }
        }
    }

    @Test
    fun start() {
        val server = FlapStubServer().start()
        server.signIn(FlipboardManager.instance.preferences, "1001")
        val item = CommentItem(socialId = "flipboard-item-1", itemId = "item-1", sectionId = "section-1")
        // The comments view counts as loaded once its view model stops loading; the likes view
        // counts as loaded once its status leaves Idle.
        open(item, false, { !ViewModelProvider(it)[CommentaryViewModel::class.java].isLoading() }, "Comments on ${item.socialId}")
        open(item, true, { ViewModelProvider(it)[LikesCommentaryViewModel::class.java].status.value != CommentsStatus.Idle }, "Who liked ${item.socialId}")
        server.stop()
    }
}
