/*
 * A feed story whose content fields are fixed at construction; its counts and commentary are
 * mutable and start at zero or null.
 */
package flipboard.model

import com.flipboard.networking.flap.response.ActivityInfoResponse

class FeedItem(
    val title: String? = null,
    val sourceURL: String? = null,
    val authorDisplayName: String? = null,
    val image: Image? = null,
) {
    // An item's social activity (activity, commentary and comments answers)
    var id: String? = null
    var subscribersCount: Int = 0
    var authorFollowerCount: Int = 0
    /**
     * Nullable, unlike the other counts, so an absent fediverse count stays distinct from zero.
     */
    var authorFediverseFollowerCount: Int? = null
    var likeCount: Int = 0
    var commentCount: Int = 0
    var shareCount: Int = 0
    var commentary: List<ActivityInfoResponse>? = null
    var pageKey: String? = null
}
