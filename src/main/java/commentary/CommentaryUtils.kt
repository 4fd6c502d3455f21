package commentary

import com.flipboard.data.models.Commentary

object CommentaryUtils {
    /**
     * A thread's comments in reading order: each comment followed by the replies it holds, at any
     * depth. Each is marked with the thread, the comment it answers and that comment's ancestors.
     */
    fun groupIntoThread(comments: List<Commentary>, threadId: String): List<Commentary> = comments.flatMap { comment ->
        comment.threadId = threadId
        val replies = comment.referredByItems.orEmpty().onEach { reply ->
            reply.parentCommentId = comment.id
            // The parent's ancestors first, then the parent, so the list runs root to parent.
            reply.ancestors += comment.ancestors
            reply.ancestors += comment
        }
        listOf(comment) + groupIntoThread(replies, threadId)
    }

    /** A tree with an empty thread for each of [comments]: none for none. */
    fun getEmptyTree(comments: List<Commentary> = emptyList()): CommentaryTree =
        CommentaryTree(comments.map { CommentThread(it.id!!, null, emptyList(), 0, getEmptyTree()) })
}
