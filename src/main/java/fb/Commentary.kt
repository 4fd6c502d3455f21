package fb

import app.activity.ActivityInfo
import app.activity.CommentActivityInfo
import com.flipboard.data.models.Commentary

/** An activity entry (a like, a share, or a comment with its replies) as the screens show it. */
fun ActivityInfo.toCommentary(): Commentary {
    // Only comments carry an id, text, replies and the hidden and delete flags; for likes and
    // shares these stay null.
    val comment = this as? CommentActivityInfo
    // Replies convert the same way, to any depth.
    return Commentary(
        id = comment?.id,
        type = type.name,
        service = service.name,
        text = comment?.text,
        dateCreated = dateCreated,
        authorDisplayName = authorDisplayName,
        authorUsername = authorUsername,
        authorDescription = authorDescription,
        authorImage = authorImage,
        numChildComments = comment?.childCommentsCount,
        referredByItems = comment?.childComments?.map { it.toCommentary() },
        userId = userId,
        sectionLinks = sectionLinks,
        isHidden = comment?.isHidden,
        canDelete = comment?.canDelete,
    )
}
