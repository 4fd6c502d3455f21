package commentary

import com.flipboard.networking.flap.data.FlapResult

/**
 * How a load of comments, likes or flips ended: Idle before any, Success, or Failure with the
 * server's status. One type under the names its callers use: LoadState (CommentaryViewModel, whose
 * Error is Failure) and CommentsStatus (LikesCommentaryViewModel); the companion gives those names.
 */
sealed class CommentaryFetchStatus {
    data object Idle : CommentaryFetchStatus()
    data object Success : CommentaryFetchStatus()
    data class Failure(val result: FlapResult) : CommentaryFetchStatus()

    companion object {
        /**
         * These return the nested objects, so Idle and Success are the same value through either
         * alias.
         */
        val Idle: CommentaryFetchStatus get() = CommentaryFetchStatus.Idle
        val Success: CommentaryFetchStatus get() = CommentaryFetchStatus.Success
        /**
         * Error builds a Failure: match on Failure, as no Error type exists.
         */
        fun Error(result: FlapResult): CommentaryFetchStatus = Failure(result)
    }
}

typealias LoadState = CommentaryFetchStatus
typealias CommentsStatus = CommentaryFetchStatus
