/*
 * Loads, posts, flags, deletes and reacts to comments on an item by calling a FlapService and
 * turning its results into Commentary lists, CommentThread objects and fetch statuses. The thread
 * loaders fetch activity items on the IO dispatcher, move the items whose id matches the requested
 * social id to the front, ask the ActivityRepository to fetch activity for the related ids, then
 * convert each item to a thread, dropping comments from muted authors or marked hidden. The write
 * calls turn transport errors into an unsuccessful FlapResult or AddCommentResult. addComment also
 * reports failures to the crash logger and, on success, re-fetches the new comment and submits a
 * usage event.
 */
package commentary

import android.util.Log
import app.activity.CommentActivityInfo
import app.activity.ActivityItem
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.MentionLink
import com.flipboard.networking.flap.data.CommentaryResult
import com.flipboard.networking.flap.data.CommentaryResultItem
import com.flipboard.networking.flap.data.FlapResult
import db.FlapService
import fb.toCommentary
import flipboard.toolbox.usage.UsageEvent
import gb.flapResult
import gb.isNetworkError
import gb.mapItemType
import ib.DataResult
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.putJsonObject
import ng.ApiResult
import ra.primarySectionLink
import um.DebugFlags
import wm.CrashLogger
import wm.TagLogger
import ya.json

/**
 * The repository keeps no state of its own beyond the injected collaborators. The muted-author
 * list is read again on every thread conversion, so a change to it takes effect on the next load
 * or refresh.
 */
@Suppress("TooManyFunctions")
class CommentaryRepository(
    private val flapService: FlapService,
    private val activityRepository: ActivityRepository,
    private val getMutedAuthorsFunction: () -> List<String>,
    private val getCommonItemUsageEvent: (UsageEvent.EventCategory, UsageEvent.EventAction, String, String) -> UsageEvent?,
    private val crashLogger: CrashLogger
) {
    companion object {
        /**
         * Its tag is used only for the debug output in toCommentaryThread, and only when TagLogger
         * is enabled.
         */
        private val LOG = TagLogger("commentary-repo")
    }

    /**
     * Fetches the activity for socialId, finds the activity item with that id, and then finds the
     * comment inside it with the same id. Before returning the comment, it asks for fresh activity
     * on the comment's ids and the context item. It returns null on an error result or when either
     * lookup finds nothing.
     */
    private suspend fun fetchComment(
        socialId: String,
        contextItemSocialId: String
    ): CommentActivityInfo? {
        return withContext(Dispatchers.IO) {
            when (val result = flapService.fetchActivityById(socialId).mapItemType { it.items }) {
                is DataResult.Success -> result.value.firstOrNull { it.id == socialId }
                    ?.comments
                    ?.firstOrNull { it.id == socialId }
                    ?.let {
                        // Only user ids containing "activity" are passed on. The context item's id
                        // is appended so that its activity is refreshed in the same call.
                        activityRepository.fetchActivity(it.userIds.filter { it.contains("activity") } + contextItemSocialId)
                        it
                    }

                is DataResult.Error -> null
            }
        }
    }

    /**
     * On an error, the first value is null and the second is the error message. On success, the
     * first value is the ordered items and the second is null, so callers test the first value to
     * tell the cases apart.
     */
    private suspend fun fetchCommentary(socialId: String): Pair<List<ActivityItem>?, String?> {
        return withContext(Dispatchers.IO) {
            val result = flapService.fetchCommentaryItems(listOf(socialId), false)
                .mapItemType { it.items }
            when (result) {
                is DataResult.Error -> null to result.message
                is DataResult.Success -> {
                    // Items of the requested thread go first, keeping their order
                    val activities = LinkedList<ActivityItem>()
                    // Matching items are inserted at matchingCount and the others are appended.
                    // For response ids [B, A, C, A] with socialId A, the list grows [B], then
                    // [A,B], then [A,B,C], then [A,A,B,C].
                    var matchingCount = 0
                    result.value.forEach { item ->
                        if (item.id == socialId) {
                            activities.add(matchingCount, item)
                            matchingCount++
                        } else {
                            activities.add(activities.size, item)
                        }
                    }
                    // The linked set drops duplicate ids and keeps insertion order, with the
                    // requested socialId first.
                    val activityIds = linkedSetOf(socialId)
                    activities.forEach { activity ->
                        activityIds += activity.userIds.filter { it.contains("activity") }
                    }
                    activityRepository.fetchActivity(activityIds)
                    activities to null
                }
            }
        }
    }

    /**
     * Works like fetchCommentary, but it pages: it passes a fixed count of 25 and the pageKey to
     * fetchComments.
     */
    private suspend fun fetchComments(
        socialId: String,
        pageKey: String?,
        contextItemSocialId: String
    ): Pair<List<ActivityItem>?, String?> {
        return withContext(Dispatchers.IO) {
            val result = flapService.fetchComments(
                listOf(socialId),
                25,
                pageKey
            )
                .mapItemType { it.items }

            when (result) {
                is DataResult.Error -> null to result.message
                is DataResult.Success -> {
                    // Items of the requested thread go first, keeping their order
                    val activities = LinkedList<ActivityItem>()
                    var matchingCount = 0
                    result.value.forEach { item ->
                        if (item.id == socialId) {
                            activities.add(matchingCount, item)
                            matchingCount++
                        } else {
                            activities.add(activities.size, item)
                        }
                    }
                    // This set is seeded with contextItemSocialId rather than socialId, so the
                    // activity refresh covers the context item plus the ids gathered from the
                    // items.
                    val activityIds = linkedSetOf(contextItemSocialId)
                    activities.forEach { activity ->
                        activityIds += activity.userIds.filter { it.contains("activity") }
                    }
                    activityRepository.fetchActivity(activityIds)
                    activities to null
                }
            }
        }
    }

    /**
     * Success requires both an ApiResult.Success and a flapResult flagged successful, and then
     * only the first returned item is used. Any other outcome yields Failure with the server's
     * flapResult, or with a new FlapResult whose success is false when there is none.
     */
    private suspend fun fetchFlips(
        commentItem: CommentItem
    ): Pair<CommentaryResultItem?, CommentaryFetchStatus> {
        val result = flapService.fetchFlips(listOf(commentItem.socialId))
        return when {
            result is ApiResult.Success && result.flapResult?.success == true ->
                result.value.items?.firstOrNull() to CommentaryFetchStatus.Success
            else -> null to CommentaryFetchStatus.Failure(
                result.flapResult
                    ?: FlapResult().apply { this.success = false }
            )
        }
    }

    /**
     * Same success rule and failure shape as fetchFlips, applied to the likes endpoint.
     */
    private suspend fun fetchLikes(
        commentItem: CommentItem
    ): Pair<CommentaryResultItem?, CommentaryFetchStatus> {
        val result = flapService.fetchLikes(listOf(commentItem.socialId))
        return when {
            result is ApiResult.Success && result.flapResult?.success == true ->
                result.value.items?.firstOrNull() to CommentaryFetchStatus.Success
            else -> null to CommentaryFetchStatus.Failure(
                result.flapResult
                    ?: FlapResult().apply { this.success = false }
            )
        }
    }

    /**
     * Builds a JSON object of the form commentsFailure with extras, an optional flapError and an
     * optional commentItem, then logs it with an IllegalStateException. Any exception raised while
     * building or logging is caught, so reporting never throws to the caller. That exception is
     * itself logged only when DebugFlags.enabled is set.
     */
    private fun reportCommentsFailure(
        message: String,
        error: Throwable? = null,
        commentItem: CommentItem? = null,
        result: FlapResult? = null,
        extras: Map<String, String> = emptyMap()
    ) {
        try {
            val exceptionMap = buildJsonObject {
                putJsonObject("commentsFailure") {
                    putJsonObject("extras") {
                        extras.forEach { (key, value) -> put(key, JsonPrimitive(value)) }
                    }
                    result?.let { r ->
                        putJsonObject("flapError") {
                            put("message", JsonPrimitive(r.message))
                            put("errorMessage", JsonPrimitive(r.errorMessage))
                            // The code is stored as a string, like every other value in this
                            // object.
                            put("code", JsonPrimitive(r.code.toString()))
                        }
                    }
                    commentItem?.let { item ->
                        putJsonObject("commentItem") {
                            // The encoded item is keyed by its own socialId inside the commentItem
                            // object.
                            put(
                                item.socialId,
                                json().encodeToJsonElement(item)
                            )
                        }
                    }
                }
            }
            // When a cause is present and is a network error, the message gets a suffix. For
            // example, "CommentsFailure:addCommentError" becomes
            // "CommentsFailure:addCommentError:NetworkException". With no cause, or any other
            // cause, the message stays unchanged.
            crashLogger.log(
                IllegalStateException(
                    error?.let { e ->
                        if (isNetworkError(e)) {
                            "$message:NetworkException"
                        } else {
                            message
                        }
                    } ?: message,
                    error
                ),
                exceptionMap.toString()
            )
        } catch (e: Exception) {
            if (DebugFlags.enabled) crashLogger.log(
                e,
                "unexpected parsing error in logging comments failure"
            )
        }
    }

    /**
     * A comment is dropped when its author is muted or when isHidden is exactly true, so a null
     * isHidden keeps the comment. The remaining comments are grouped under this activity's id.
     * When a commentsPageKey exists, the count comes from the ActivityRepository. Otherwise it is
     * the size of the grouped thread; for example, no page key and three visible comments gives 3.
     */
    private fun ActivityItem.toCommentaryThread(): CommentThread {
        val mutedAuthors = getMutedAuthorsFunction()
        val filteredComments = comments
            .map { it.toCommentary() }
            .filterNot {
                (it.userId in mutedAuthors || it.isHidden == true).also { muted ->
                    if (muted && TagLogger.isEnabled) Log.d(LOG.tag, "[toCommentaryThread] filtered out comment: ${it.id}")
                }
            }
        return CommentaryUtils.groupIntoThread(filteredComments, id)
            .let { thread ->
                CommentThread(
                    id,
                    commentsPageKey,
                    thread,
                    if (commentsPageKey != null) activityRepository.getActivityCount(id) else thread.size,
                    CommentaryUtils.getEmptyTree(thread)
                ).also { result ->
                    if (TagLogger.isEnabled) Log.d(LOG.tag, "[toCommentaryThread]\n$result")
                }
            }
    }

    /**
     * Returns the new comment, when it could be re-fetched, along with the outcome. The comment
     * can be null even on Success, either when the response has no socialId or when the follow-up
     * fetch finds nothing.
     */
    suspend fun addComment(
        socialId: String,
        mentionLinks: List<MentionLink>,
        text: String,
        threadId: String?,
        commentItem: CommentItem,
        forceUpload: Boolean
    ): Pair<Commentary?, AddCommentResult> {
        val mentionJson = mentionLinks.map {
            json().encodeToString(MentionLink.serializer(), it)
        }
        // The comment is held outside the withContext block because that block returns only the
        // AddCommentResult.
        var newComment: Commentary? = null
        val replyState = withContext(Dispatchers.IO) {
            val apiResult = flapService.addComment(
                text,
                socialId,
                mentionJson,
                threadId,
                forceUpload
            )
            when (apiResult) {
                is ApiResult.Error -> {
                    reportCommentsFailure(
                        "CommentsFailure:addCommentError",
                        apiResult.error,
                        commentItem,
                        apiResult.flapResult,
                        mapOf(
                            "isRootComment" to (threadId == null).toString(),
                            "wasForceUpload" to forceUpload.toString(),
                            "hadMentionLinkCount" to mentionLinks.size.toString()
                        )
                    )
                    // return@withContext leaves only the block, so addComment still returns a
                    // pair, with a null comment.
                    return@withContext AddCommentResult.Failure(AddCommentError.OTHER)
                }

                is ApiResult.Success -> {
                    // The transport can succeed while the server still rejects the comment. That
                    // case is caught by the success flag and the errorCode mapping below.
                    val innerFlapResult = apiResult.value
                    val newCommentSocialId = apiResult.value.socialId
                    if (!innerFlapResult.success) {
                        reportCommentsFailure(
                            "CommentsFailure:addCommentSuccess",
                            commentItem = commentItem,
                            result = innerFlapResult,
                            extras = mapOf(
                                "isRootComment" to (threadId == null).toString(),
                                "wasForceUpload" to forceUpload.toString(),
                                "hadMentionLinkCount" to mentionLinks.size.toString()
                            )
                        )
                        return@withContext AddCommentResult.Failure(
                            when (innerFlapResult.errorCode) {
                                // Only codes 1108 and 1109 get their own AddCommentError values;
                                // every other code falls back to OTHER.
                                1108 -> AddCommentError.TOXIC_COMMENT_WARNING
                                1109 -> AddCommentError.UNVERIFIED_USER
                                else -> AddCommentError.OTHER
                            }
                        )
                    }
                    if (newCommentSocialId != null) {
                        // The commented item's socialId is passed as the context, so its activity
                        // is refreshed together with the new comment. The threadId from the call
                        // is copied onto the result.
                        newComment = fetchComment(newCommentSocialId, commentItem.socialId)
                            ?.toCommentary()
                            ?.apply { this.threadId = threadId }
                    }

                    // The event is submitted only when the factory returns one. A null from the
                    // factory skips the usage event but not the analytics call after it.
                    getCommonItemUsageEvent(
                        UsageEvent.EventCategory.item,
                        UsageEvent.EventAction.comment,
                        commentItem.sectionId,
                        commentItem.itemId
                    )?.apply {
                        this.set(UsageEvent.CommonEventData.method, commentItem.usageMethod)
                        // tap_count records how many mention links the comment carried.
                        this.set(UsageEvent.CommonEventData.tap_count, mentionLinks.size)
                        submit(true)
                    }

                    CommentAnalytics.track(commentItem.itemId)
                    AddCommentResult.Success
                }
            }
        }

        return newComment to replyState
    }

    /**
     * A transport error becomes a FlapResult with success false and the exception's message. On an
     * ApiResult.Success, the item's activity is refreshed and the server's FlapResult is returned
     * as is, whether or not its success flag is set.
     */
    suspend fun block(userId: String, socialId: String): FlapResult {
        return withContext(Dispatchers.IO) {
            flapService.blockUser(listOf(userId), "flipboard").let { apiResult ->
                when (apiResult) {
                    is ApiResult.Error -> FlapResult().apply {
                        success = false
                        errorMessage = apiResult.error?.message
                    }

                    is ApiResult.Success -> {
                        // On a successful block, the item's activity is refreshed.
                        activityRepository.fetchActivity(listOf(socialId))
                        apiResult.value
                    }
                }
            }
        }
    }

    /**
     * Same result shape as block. On an ApiResult.Success, the activity for socialId is refreshed.
     */
    suspend fun deleteComment(socialId: String, commentId: String): FlapResult {
        return withContext(Dispatchers.IO) {
            flapService.deleteComment(socialId, commentId).let { result ->
                when (result) {
                    is ApiResult.Error -> FlapResult().apply {
                        success = false
                        errorMessage = result.error?.message
                    }

                    is ApiResult.Success -> {
                        activityRepository.fetchActivity(listOf(socialId))
                        result.value
                    }
                }
            }
        }
    }

    /**
     * The section sent is contextSectionId, falling back to sectionId. The comment's userId is
     * sent only when its service is "flipboard", and null otherwise. Unlike block and delete, this
     * call triggers no activity refresh.
     */
    suspend fun flagComment(commentItem: CommentItem, commentary: Commentary): FlapResult {
        return withContext(Dispatchers.IO) {
            flapService.flagComment(
                commentItem.socialId,
                commentItem.contextSectionId ?: commentItem.sectionId,
                commentary.contentId,
                "reportComment",
                commentary.id,
                if (commentary.service == "flipboard") commentary.userId else null
            ).let { result ->
                when (result) {
                    is ApiResult.Error -> FlapResult().apply {
                        success = false
                        errorMessage = result.error?.message
                    }

                    is ApiResult.Success -> result.value
                }
            }
        }
    }

    suspend fun getFlips(
        currentCommentItem: CommentItem
    ): Pair<List<Commentary>, CommentaryFetchStatus> {
        val (resultItem, status) = fetchFlips(currentCommentItem)
        // Null entries are dropped, and only flips that have a primary section link are kept. On
        // failure the list is empty, and the status from fetchFlips is passed through.
        return resultItem?.items?.filterNotNull()
            ?.map { it.toCommentary() }
            ?.filter { it.sectionLinks?.primarySectionLink() != null }
            .orEmpty() to status
    }

    suspend fun getLikes(
        currentCommentItem: CommentItem
    ): Pair<List<Commentary>, CommentaryFetchStatus> {
        val (resultItem, status) = fetchLikes(currentCommentItem)
        // Same conversion as getFlips, but without the section-link filter.
        return resultItem?.items?.filterNotNull()
            ?.map { it.toCommentary() }
            .orEmpty() to status
    }

    suspend fun loadCommentaryThread(
        socialId: String,
        pageKey: String?,
        contextItemSocialId: String
    ): Pair<List<CommentThread>, CommentaryFetchStatus> {
        // Each returned activity item becomes one CommentThread, in the order fetchComments
        // produced.
        val (activities, errorMessage) = fetchComments(socialId, pageKey, contextItemSocialId)
        return when {
            // On failure the error message is wrapped in an unsuccessful CommentaryResult, and an
            // empty thread list is returned.
            activities != null -> activities.map { it.toCommentaryThread() } to CommentaryFetchStatus.Success
            else -> emptyList<CommentThread>() to CommentaryFetchStatus.Failure(
                CommentaryResult().apply {
                    success = false
                    message = errorMessage
                }
            )
        }
    }

    /**
     * Rebuilds threads through fetchCommentary with no page key. The refresh covers socialId
     * itself, and failures take the same shape as in loadCommentaryThread.
     */
    suspend fun refreshCommentaryThread(socialId: String): Pair<List<CommentThread>, CommentaryFetchStatus> {
        val (activities, errorMessage) = fetchCommentary(socialId)
        return when {
            activities != null -> activities
                .map { it.toCommentaryThread() } to CommentaryFetchStatus.Success

            else -> emptyList<CommentThread>() to CommentaryFetchStatus.Failure(
                CommentaryResult().apply {
                    success = false
                    message = errorMessage
                }
            )
        }
    }
}
