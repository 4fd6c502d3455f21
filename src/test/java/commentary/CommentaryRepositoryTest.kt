/*
 * Tests ActivityRepository and CommentaryRepository against a FlapStubServer on a loopback port,
 * checking both what the repositories return and what the server kept in memory. Each test first
 * calls signIn, which writes the user's preferences and then builds one FlapService shared by both
 * repositories. The same ActivityRepository is handed to CommentaryRepository, so blocking or
 * deleting through commentary changes the counts that activity caches. The muted list is read
 * through a lambda, so reassigning it after signIn still filters later fetches.
 */
package commentary

import com.flipboard.data.models.Commentary
import db.FlapService
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.FlapStubServer
import stubs.server.Obj
import wm.CrashLogger

@RunWith(RobolectricTestRunner::class)
class CommentaryRepositoryTest {
    /**
     * Started while the instance is built; JUnit makes a new instance per test, so each test gets
     * its own server with the data file freshly loaded.
     */
    private val server = FlapStubServer().start()
    private val item = CommentItem(socialId = "flipboard-item-1", itemId = "item-1", sectionId = "section-1")
    private var muted = listOf<String>()
    private lateinit var activity: ActivityRepository
    private lateinit var commentary: CommentaryRepository

    /**
     * Preferences are written before FlapService and the repositories are constructed.
     */
    private fun signIn(uid: String) {
        server.signIn(FlipboardManager.instance.preferences, uid)
        val flap = FlapService()
        activity = ActivityRepository(flap, FlipboardManager.instance)
        // The reporter lambda receives the category first, but UsageEvent.create takes the action
        // first, hence the swapped order; the last two arguments are dropped.
        commentary = CommentaryRepository(flap, activity, { muted }, { category, action, _, _ -> UsageEvent.create(action, category) }, CrashLogger())
    }

    /**
     * Looks for the id among the objects in from, then recursively in each one's comments list,
     * returning null only when no depth holds it. Because server.list uses getOrPut, the search
     * also adds an empty comments list to each object it looks into.
     */
    private fun stored(id: String, from: List<Obj> = server.list("items")): Obj? =
        from.firstOrNull { it["id"] == id } ?: from.firstNotNullOfOrNull { stored(id, server.list("comments", it)) }

    @After
    fun stop() = server.stop()

    @Test
    fun fetchActivityFillsTheCache() {
        signIn("1002")
        runBlocking { activity.fetchActivity(listOf("flipboard-item-1", "activity-1")) }
        assertEquals(5, activity.getActivityCount("flipboard-item-1"))
        assertEquals(1, activity.getActivityCount("activity-1"))
        // An id never fetched reads as 0 rather than failing.
        assertEquals(0, activity.getActivityCount("not-fetched"))
        assertTrue(activity.isLiked("flipboard-item-1"))
        assertFalse(activity.isLiked("activity-1"))
    }

    @Test
    fun setLikedLikesAndUnlikesOnTheServer() {
        signIn("1001")
        runBlocking { activity.fetchActivity(listOf("flipboard-item-1")) }
        runBlocking { activity.setLiked("flipboard-item-1", true) }
        assertTrue(activity.isLiked("flipboard-item-1"))
        // The like is confirmed on the server by finding user 1001 in the item's likes list, not
        // only in the cache.
        assertTrue(server.list("likes", stored("flipboard-item-1")!!).any { it["userid"] == "1001" })
        runBlocking { activity.setLiked("flipboard-item-1", false) }
        assertFalse(activity.isLiked("flipboard-item-1"))
        assertFalse(server.list("likes", stored("flipboard-item-1")!!).any { it["userid"] == "1001" })
    }

    @Test
    fun threadsLeaveOutMutedAndHiddenAndPageOn() {
        signIn("1001")
        muted = listOf("1003")
        val (threads, status) = runBlocking { commentary.refreshCommentaryThread("flipboard-item-1") }
        assertEquals(CommentaryFetchStatus.Success, status)
        assertEquals(listOf("flipboard-item-1", "activity-note-1"), threads.map { it.id })
        // activity-3 is by a muted author, activity-4 hidden; the thread's total is the server's count.
        assertEquals(listOf("activity-1", "activity-2"), threads[0].comments.map { it.id })
        // The total is 5 although only two comments are held, because it is the server's count
        // rather than the size of the filtered list.
        assertEquals(5, threads[0].getTotalCommentsCount())
        assertEquals(1, threads[1].getTotalCommentsCount())
        // Passing the first page's pageKey fetches the next page; a null pageKey on that page
        // marks it as the last.
        val (next, _) = runBlocking { commentary.loadCommentaryThread("flipboard-item-1", threads[0].pageKey, "flipboard-item-1") }
        assertEquals(listOf("activity-5"), next.single().comments.map { it.id })
        assertNull(next.single().pageKey)
    }

    @Test
    fun threadsPutTheRequestedFirstAndRepliesUnderTheirComment() {
        signIn("1001")
        val (threads, _) = runBlocking { commentary.refreshCommentaryThread("activity-note-1") }
        assertEquals(listOf("activity-note-1", "flipboard-item-1"), threads.map { it.id })
        // The reply's threadId is the thread's id, while parentCommentId and ancestors name the
        // comment it answers.
        val (comment, reply) = threads[1].comments.take(2)
        assertEquals(listOf("flipboard-item-1", "flipboard-item-1"), listOf(comment.threadId, reply.threadId))
        assertEquals("activity-1", reply.parentCommentId)
        assertEquals(listOf(comment), reply.ancestors.toList())

        val (none, failed) = runBlocking { commentary.refreshCommentaryThread("no-such-item") }
        assertTrue(none.isEmpty())
        // For an unknown id, the server's error message is carried inside the Failure status, and
        // the thread list is empty.
        assertEquals("no item no-such-item", (failed as CommentaryFetchStatus.Failure).result.message)
    }

    @Test
    fun blockDeleteAndFlagActOnTheServer() {
        signIn("1001")
        // The view model passes the author's user id, then the item it refreshes.
        assertTrue(runBlocking { commentary.block("1003", "flipboard-item-1") }.success)
        assertEquals(mapOf("uid" to "1001", "userid" to "1003", "service" to "flipboard"), server.list("blocks").single())
        // The count falls from the 5 seen in fetchActivityFillsTheCache to 4 without any fetch
        // here, so block itself updates the cached activity.
        assertEquals(4, activity.getActivityCount("flipboard-item-1"))

        assertTrue(runBlocking { commentary.deleteComment("flipboard-item-1", "activity-5") }.success)
        assertNull(stored("activity-5"))
        // Deleting activity-5 lowers the cached count again, from 4 to 3.
        assertEquals(3, activity.getActivityCount("flipboard-item-1"))
        // The refused delete comes back as success false rather than as an exception.
        assertFalse(runBlocking { commentary.deleteComment("flipboard-item-1", "activity-1") }.success)

        val flagged = Commentary(id = "activity-1", userId = "1002", service = "flipboard")
        assertTrue(runBlocking { commentary.flagComment(item, flagged) }.success)
        val flag = server.list("flags").single()
        // The flag carries the item's socialId as oid, its sectionId, the report type, the comment
        // id and the comment author's id as fuid.
        assertEquals(listOf("flipboard-item-1", "section-1", "reportComment", "activity-1", "1002"),
            listOf("oid", "section", "type", "commentid", "fuid").map { flag[it] })
    }

    @Test
    fun getLikesAndFlipsListWhoLikedOrFlipped() {
        signIn("1001")
        val (likes, status) = runBlocking { commentary.getLikes(item) }
        assertEquals(CommentaryFetchStatus.Success, status)
        assertEquals(listOf("Bo Writer"), likes.map { it.authorDisplayName })
        val (flips, _) = runBlocking { commentary.getFlips(item) }
        assertEquals(listOf("Cy New"), flips.map { it.authorDisplayName })
    }
}
