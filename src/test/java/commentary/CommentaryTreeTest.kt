/*
 * Tests CommentaryTree edits on a fixed tree of two threads: "item", holding a (with reply a1,
 * which has reply a11) and b, with a total of 9; and "note", holding n, with a total of 1.
 * groupIntoThread flattens each comment with its referredByItems depth first, so the tree lists a,
 * a1, a11, b, n. Assertions in one test reuse the same tree after editing it and still see the
 * original comments, which shows that each edit returns a new tree and leaves its receiver
 * unchanged. The tree's total is the sum of its threads' totals, here 10.
 */
package commentary

import com.flipboard.data.models.Commentary
import org.junit.Assert.assertEquals
import org.junit.Test

class CommentaryTreeTest {
    /**
     * The text is set to the id, and the replies become referredByItems.
     */
    private fun comment(id: String, user: String, vararg replies: Commentary) =
        Commentary(id = id, userId = user, text = id, referredByItems = replies.toList())

    private val tree = CommentaryTree(listOf(
        CommentThread("item", "1", CommentaryUtils.groupIntoThread(listOf(comment("a", "u1", comment("a1", "u2", comment("a11", "u1"))), comment("b", "u2")), "item"), 9, CommentaryUtils.getEmptyTree()),
        CommentThread("note", null, CommentaryUtils.groupIntoThread(listOf(comment("n", "u3")), "note"), 1, CommentaryUtils.getEmptyTree()),
    ))

    private fun CommentaryTree.ids() = comments.map { it.id }

    @Test
    fun aReplyGoesAfterItsCommentsRepliesAndCounts() {
        // A threadId naming a comment makes this a reply to a; addComment rewrites threadId to the
        // thread's id and moves "a" into parentCommentId.
        val reply = Commentary(id = "r").apply { threadId = "a" }
        val added = tree.addComment("item", reply)
        // The reply goes after a's whole subtree (a1, a11) and before b.
        assertEquals(listOf("a", "a1", "a11", "r", "b", "n"), added.ids())
        assertEquals(listOf("item", "a"), listOf(reply.threadId, reply.parentCommentId))
        // The total goes from 10 to 11 with one added comment.
        assertEquals(11, added.totalCommentsCount)
        // Without a threadId, the comment goes to the end of its thread, which still comes before
        // the next thread's n.
        assertEquals(listOf("a", "a1", "a11", "b", "r2", "n"), tree.addComment("item", Commentary(id = "r2")).ids())
        // Adding to an empty tree creates a thread named by the given id.
        assertEquals(listOf("new", "x"), CommentaryUtils.getEmptyTree().addComment("new", Commentary(id = "x")).let { listOf(it.getThreads().single().id, it.ids().single()) })
    }

    @Test
    fun removingTakesRepliesAlong() {
        // Removing a1 also removes its reply a11, so the total drops by 2, from 10 to 8.
        val removed = tree.removeComment("item", "a1")
        assertEquals(listOf("a", "b", "n"), removed.ids())
        assertEquals(8, removed.totalCommentsCount)
        // Removing u2's comments drops a1, together with a11 although u1 wrote it, and b.
        assertEquals(listOf("a", "n"), tree.removeCommentsByUser("u2").ids())
        // Removing u1's comments drops a, and a1 goes along as its reply.
        assertEquals(listOf("b", "n"), tree.removeCommentsByUser("u1").ids())
    }

    @Test
    fun theLastPageMakesTheTotalWhatIsHeld() {
        val page = CommentThread("item", null, listOf(comment("b", "u2"), comment("c", "u1")), 2, CommentaryUtils.getEmptyTree())
        // The page's null pageKey marks it as the last page; the duplicate b is kept only once.
        val appended = tree.appendThreadResults("item", page)
        assertEquals(listOf("a", "a1", "a11", "b", "c", "n"), appended.ids())
        // The item thread now holds 5 comments (a, a1, a11, b, c) and its total becomes that
        // number instead of 9; the note thread adds 1.
        assertEquals(5 + 1, appended.totalCommentsCount)
    }
}
