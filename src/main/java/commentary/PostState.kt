package commentary

import com.flipboard.data.models.Commentary

/**
 * What the composer posts: a reply to a comment (none: a comment on the item). The list asks for
 * one as a CommentAction; the companion gives that name its Reply.
 */
sealed class PostState {
    data class Reply(val commentary: Commentary) : PostState()

    companion object {
        fun Reply(commentary: Commentary): PostState = PostState.Reply(commentary)
    }
}

/**
 * The name the list uses for PostState; both names are the same type.
 */
typealias CommentAction = PostState
