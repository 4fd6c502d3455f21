/*
 * Fetches activity summaries (likes, comments and flips) for a set of social IDs on the IO
 * dispatcher and stores them in an in-memory LRU cache keyed by item id. The count and like
 * queries read only that cache, so they report 0 or false until fetchActivity has stored the item.
 * setLiked sends a like or unlike to the service, then updates the cached item, if present, with
 * the current account's details.
 */
package commentary

import android.util.Log

import app.activity.ActivityItem

import androidx.collection.LruCache

import db.FlapService

import flipboard.service.FlipboardManager

import kotlinx.coroutines.withContext

import logging.Logger

import app.service.ServiceType

import gb.mapItemType

import ib.DataResult

import kotlinx.coroutines.Dispatchers

class ActivityRepository(private val flapService: FlapService, private val flipboardManager: FlipboardManager) {
    //                         social_id  activity summary
    private val activityCache = LruCache<String, ActivityItem>(500)

    suspend fun fetchActivity(socialIds: Collection<String>) {
        if (socialIds.isEmpty()) {
            if (Logger.global.isEnabled()){ Log.d(TAG.tag, "[fetchActivity] no social IDs") }
            return
        }

        if (Logger.global.isEnabled()){ Log.d(TAG.tag, "[fetchActivity] fetching activity for ${socialIds.size} social IDs:") }
        // Any result other than Success becomes null, so a failed fetch caches nothing and raises
        // no error.
        val activityItems = withContext(Dispatchers.IO) {
            when (val result = flapService.getActivity(socialIds).mapItemType { it.items }) {
                is DataResult.Success -> result.value
                else -> null
            }
        }
        // Add activity to the cache.
        activityItems?.forEach { activityItem ->
            if (Logger.global.isEnabled()){ Log.d(TAG.tag,
                "[fetchActivity]  - ${activityItem.id}" +
                    (mapOf(
                        activityItem.likes to "likes",
                        activityItem.comments to "comments",
                        activityItem.shares to "flips"
                    ).filter { (activity, _) -> activity.isNotEmpty() }
                        .takeIf { map -> map.isNotEmpty() }
                        ?.entries
                        ?.joinToString(prefix = " -> (", postfix = ")") { (activitiesByUser, type) -> "${activitiesByUser.size} $type"} ?: "")
            )
            }
            // A repeated id replaces the earlier cached item.
            activityCache.put(activityItem.id, activityItem)
        }
    }

    fun getActivityCount(socialId: String): Int {
        // Returns 0 when the item was never fetched or has been evicted.
        return activityCache.get(socialId)?.commentCount ?: 0
    }

    fun isLiked(socialId: String): Boolean {

        // Returns false if there is no "flipboard" account or the item is not cached.
        return flipboardManager.user.getAccount("flipboard")?.let { account ->
            activityCache.get(socialId)?.hasLike(ServiceType.flipboard, account.serviceId)
        } ?: false
    }

    suspend fun setLiked(socialId: String, isLiked: Boolean) {
        // Without a "flipboard" account, neither the network call nor the cache update happens.
        val flipboardAccount = flipboardManager.user.getAccount("flipboard") ?: return
        if (isLiked) {
            flapService.like(socialId)
        } else {
            flapService.unlike(socialId)
        }
        // Runs after the like or unlike call returns, and changes nothing when the item is not
        // cached.
        activityCache.get(socialId)?.updateLike(
            isLiked,
            ServiceType.flipboard,
            flipboardAccount.serviceId,
            flipboardAccount.username,
            flipboardAccount.name,
            flipboardAccount.avatarUrl,
            flipboardManager.user.fediverseEnabled
        )
    }

    companion object {
        private val TAG = Logger("activity-repo")
    }
}
