package commentary

import app.activity.ActivityItem
import app.activity.CommentActivityInfo
import app.service.ServiceType
import com.flipboard.data.models.Commentary

// The activity model's members under the names the repositories read them by.

internal val ActivityItem.socialId: String get() = id
internal val ActivityItem.flips get() = shares
internal val ActivityItem.pageKey get() = commentsPageKey
internal val ActivityItem.relatedIds get() = userIds
internal val CommentActivityInfo.relatedIds get() = userIds
internal val ActivityItem.count get() = commentCount

internal fun ActivityItem.isLikedBy(service: ServiceType, userId: String) = hasLike(service, userId)

internal fun ActivityItem.setLiked(isLike: Boolean, service: ServiceType, userId: String, authorUsername: String?, authorDisplayName: String?, avatarUrl: String?, apEnabled: Boolean) =
    updateLike(isLike, service, userId, authorUsername, authorDisplayName, avatarUrl, apEnabled)

internal fun ActivityRepository.getCommentCount(socialId: String) = getActivityCount(socialId)

/** The address of a comment's content, which a report names. */
internal val Commentary.contentId get() = sourceURL
