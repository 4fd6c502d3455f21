/*
 * Represents one comment and its reply tree. It exposes the ActivityInfo fields by delegating each
 * getter to a private ActivityInfoCore, and adds the comment's id, text, delete and hidden flags,
 * and child replies. userIds flattens the ids of the whole tree.
 */
package app.activity

import app.service.ServiceType
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink

data class CommentActivityInfo(
    private val core: ActivityInfoCore,
    val id: String,
    val text: String,
    val canDelete: Boolean,
    val isHidden: Boolean,
    val childCommentsCount: Int,
    val childComments: List<CommentActivityInfo>,
) : ActivityInfo {

    override val type: ActivityType get() = core.type
    override val service: ServiceType get() = core.service
    override val userId: String? get() = core.userId
    override val authorUsername: String? get() = core.authorUsername
    override val authorDisplayName: String? get() = core.authorDisplayName
    override val authorDescription: String? get() = core.authorDescription
    override val authorImage: ValidImage? get() = core.authorImage
    override val sectionLinks: List<ValidSectionLink>? get() = core.sectionLinks
    override val dateCreated: Long? get() = core.dateCreated

    /**
     * Cached after first read. Adds this comment's id, then walks the replies depth-first, so c1
     * with replies c2 (which has reply c3) and c4 yields c1, c2, c3, c4 in order.
     */
    val userIds: Set<String> by lazy {
        fun collectUserIds(userIds: MutableSet<String>, comments: List<CommentActivityInfo>) {
            comments.forEach { comment ->
                userIds.add(comment.id)
                collectUserIds(userIds, comment.childComments)
            }
        }
        buildSet {
            add(id)
            collectUserIds(this, childComments)
        }
    }
}
