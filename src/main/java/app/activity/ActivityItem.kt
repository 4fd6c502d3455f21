/*
 * Holds the engagement data for one item: its counts, its like, comment and share lists, and a
 * page key for more comments. updateLike keeps the likes list and likeCount in step when a user
 * toggles a like. userIds gathers ids from the item and its comment tree.
 */
package app.activity

import app.service.ServiceType
import app.util.findFirst
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink

data class ActivityItem(
    val id: String,
    val subscribersCount: Int,
    val authorFollowerCount: Int,
    val authorFediverseFollowerCount: Int?,
    var likeCount: Int,
    val commentCount: Int,
    val shareCount: Int,
    val likes: MutableList<ActivityLike>,
    val comments: List<CommentActivityInfo>,
    val shares: List<ActivityShare>,
    val commentsPageKey: String?,
) {
    /**
     * Computed once on first read and then cached. Holds the item id, followed by each comment's
     * ids in comment order, with duplicates dropped.
     */
    val userIds: Set<String> by lazy {
        val userIds = linkedSetOf<String>()
        userIds.add(id)
        comments.forEach {
            userIds.addAll(it.userIds)
        }
        return@lazy userIds
    }

    fun hasLike(service: ServiceType, userId: String): Boolean {
        return likes.find { it.service == service && it.userId == userId } != null
    }

    fun updateLike(isLike: Boolean, service: ServiceType, userId: String, authorUsername: String?, authorDisplayName: String?, avatarUrl: String?, apEnabled: Boolean) {
        // Looks up a like with the same service and user, passing !isLike to findFirst. Whether a
        // like was found decides which branch runs.
        val like = likes.findFirst(!isLike) { it.service == service && it.userId == userId }
        // A like is added only when none exists for this service and user, so repeated likes don't
        // inflate the count. For example, likeCount 3 becomes 4 once and stays 4.
        if (isLike && like == null) {
            // The profile link id percent-encodes the slash, so userId 42 gives
            // flipboard/user%2F42.
            val sectionLink = ValidSectionLink(
                "flipboard/user%2F${userId}",
                "author",
                "profile",
                authorDisplayName,
                imageSet = ValidImage.create(url = avatarUrl),
                remoteId = userId,
                username = authorUsername,
                service = service.name,
            )
            val info = ActivityInfoCore(
                type = ActivityType.like,
                service = service,
                userId = userId,
                authorUsername = authorUsername,
                authorDisplayName = authorDisplayName,
                authorImage = ValidImage.create(url = avatarUrl),
                apEnabled = apEnabled,
                sectionLinks = listOf(sectionLink),
                // Seconds since the epoch
                dateCreated = System.currentTimeMillis() / 1000
            )
            likes.add(ActivityLike(info))
            likeCount += 1
        } else if (!isLike && like != null) {
            likeCount -= 1
        }
    }
}
