package commentary

import app.service.ServiceType
import com.flipboard.data.models.Commentary

/**
 * What a comments screen shows: its threads, the requested one first, and all their comments in
 * reading order. Each change gives a new tree.
 */
class CommentaryTree(private val threads: List<CommentThread>) {
    fun getThreads(): List<CommentThread> = threads

    val comments: List<Commentary> get() = threads.flatMap { it.comments }

    val totalCommentsCount: Int get() = threads.sumOf { it.getTotalCommentsCount() }

    /** Avatars carry their service's badge once comments from the fediverse take part. */
    val avatarAccessoryVisible: Boolean get() = comments.any { it.service == ServiceType.activity.name }

    /**
     * Adds a posted comment to thread [threadId] (a new thread if there is none): after the comment
     * it answers (its threadId, as the repository returns it) and that one's replies, else last.
     */
    fun addComment(threadId: String, comment: Commentary): CommentaryTree {
        // Read before threadId is overwritten: on arrival it names the answered comment, not the
        // thread.
        val parent = comment.threadId?.let { id -> comments.firstOrNull { it.id == id } }
        // Changes the comment passed in, not a copy.
        comment.threadId = threadId
        comment.parentCommentId = parent?.id
        // Ancestors run root first: the parent's own ancestors, then the parent.
        parent?.let { comment.ancestors += it.ancestors + it }
        val thread = threads.firstOrNull { it.id == threadId }
            ?: CommentThread(threadId, null, emptyList(), 0, CommentaryUtils.getEmptyTree())
        // Example: in thread [A, B replying to A, C], a new reply to A goes at index 2, just after
        // B.
        val at = if (parent == null) thread.comments.size else thread.comments.indexOfLast { it == parent || parent in it.ancestors } + 1
        val added = thread.copy(
            comments = thread.comments.toMutableList().apply { add(at, comment) },
            totalCommentsCount = thread.getTotalCommentsCount() + 1,
        )
        // A thread new to the tree goes last.
        return CommentaryTree(if (thread in threads) threads.map { if (it === thread) added else it } else threads + added)
    }

    /** Takes a comment and its replies out of thread [threadId]. */
    fun removeComment(threadId: String, commentId: String): CommentaryTree = CommentaryTree(threads.map { thread ->
        if (thread.id != threadId) thread else thread.without { c -> c.id == commentId || c.ancestors.any { it.id == commentId } }
    })

    /** Takes a user's comments and the replies to them out of every thread. */
    fun removeCommentsByUser(userId: String): CommentaryTree = CommentaryTree(threads.map { thread ->
        thread.without { c -> c.userId == userId || c.ancestors.any { it.userId == userId } }
    })

    /**
     * Appends the next [page] of thread [threadId], less the comments it already holds (posted
     * meanwhile); once none is left, its total is what it holds.
     */
    fun appendThreadResults(threadId: String, page: CommentThread): CommentaryTree = CommentaryTree(threads.map { thread ->
        if (thread.id != threadId) thread else {
            val held = thread.comments.mapTo(HashSet()) { it.id }
            val comments = thread.comments + page.comments.filterNot { it.id in held }
            thread.copy(
                pageKey = page.pageKey,
                comments = comments,
                totalCommentsCount = if (page.hasPageKey()) page.getTotalCommentsCount() else comments.size,
            )
        }
    })

    private fun CommentThread.without(predicate: (Commentary) -> Boolean): CommentThread {
        val kept = comments.filterNot(predicate)
        // The total drops by the number taken out; e.g. 40 with 3 removed gives 37.
        return copy(comments = kept, totalCommentsCount = getTotalCommentsCount() - (comments.size - kept.size))
    }
}
