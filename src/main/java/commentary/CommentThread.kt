package commentary

import com.flipboard.data.models.Commentary

/**
 * The comments on one social id (the item, or a fediverse post about it) in reading order. pageKey
 * is set while more top-level comments are left on the server; the total then is the server's
 * count, else the comments held. replies holds, per comment, a thread for replies loaded for it.
 */
data class CommentThread(
    val id: String,
    val pageKey: String?,
    val comments: List<Commentary>,
    private val totalCommentsCount: Int,
    val replies: CommentaryTree,
) {
    /**
     * Held privately so changes go through copy, as CommentaryTree does when adding or removing
     * comments.
     */
    fun getTotalCommentsCount(): Int = totalCommentsCount

    fun hasPageKey(): Boolean = pageKey != null
}
