package db

import app.activity.ActivityItem
import app.activity.ActivityLike
import app.activity.ActivityShare
import app.activity.ActivityType
import app.activity.CommentActivityInfo
import com.flipboard.networking.flap.data.CommentaryResult
import com.flipboard.networking.flap.data.CommentaryResultItem
import com.flipboard.networking.flap.data.FlapResult
import flipboard.model.FeedItem
import flipboard.model.FlapObjectResult
import flipboard.model.MentionLink
import flipboard.service.FlapClient
import flipboard.service.FlipboardApi
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.core.Observable
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ng.ApiResult
import retrofit2.http.GET
import retrofit2.http.Query
import validation.Validation
import flipboard.model.CommentaryResult as CommentaryResponse

/**
 * The social calls of the comments screens, over HTTP to the API server through FlipboardApi (and
 * CommentsPage for the one call it has no method for). Each call runs on the IO dispatcher; its
 * answer becomes the activity model.
 */
class FlapService(
    private val api: FlipboardApi = FlipboardManager.instance.flipboardApi,
    private val commentsPage: CommentsPage = FlipboardManager.instance.run {
        /**
         * The uid goes in as a function, to be read when the client calls it rather than once
         * here.
         */
        FlapClient.create(apiBaseUrl, { user.uid }, CommentsPage::class.java)
    },
) {
    /** A page of comments: [limit] top-level comments from [pageKey] (the first page without one). */
    interface CommentsPage {
        @GET("v1/social/comments/{uid}")
        fun getComments(
            @Query("oid") itemIds: List<String>,
            @Query("limit") limit: Int,
            @Query("pageKey") pageKey: String?,
        ): Observable<CommentaryResponse<FeedItem>>
    }

    /** Items' activity as the model: the items that were valid, and the server's status. */
    class ActivityResult(val items: List<ActivityItem>) : FlapResult()

    suspend fun getActivity(socialIds: Collection<String>) = activity { api.getActivity(socialIds.toList()) }

    /** The comment (or item) with this id as the model: an item of that id holding it. */
    suspend fun fetchActivityById(socialId: String) = activity { api.getComments(socialId) }

    // global is passed through to getCommentary; fetchLikes and fetchFlips always pass false.
    suspend fun fetchCommentaryItems(socialIds: List<String>, global: Boolean) =
        activity { api.getCommentary(socialIds, global) }

    // A null pageKey leaves the parameter out of the query, which asks for the first page.
    suspend fun fetchComments(socialIds: List<String>, limit: Int, pageKey: String?) =
        activity { commentsPage.getComments(socialIds, limit, pageKey) }

    suspend fun fetchLikes(socialIds: List<String>) = commentary(socialIds, ActivityType.like)

    suspend fun fetchFlips(socialIds: List<String>) = commentary(socialIds, ActivityType.share)

    // Only the status fields are kept; the rest of the response is dropped.
    suspend fun like(socialId: String) = call({ api.likeItem(socialId) }) { FlapResult().from(it) }

    suspend fun unlike(socialId: String) = call({ api.unlikeItem(socialId) }) { FlapResult().from(it) }

    /** Posts [text] on [socialId], as a reply to the comment [threadId] when there is one. */
    suspend fun addComment(text: String, socialId: String, mentionJson: List<String>, threadId: String?, force: Boolean) =
        call({ api.postReply(socialId, text, mentionJson.map { MentionLink(it) }, threadId, force) }) { response ->
            FlapResult().from(response).apply { this.socialId = response.result?.get("id") as String? }
        }

    suspend fun blockUser(userIds: List<String>, service: String) =
        call({ api.blockUsers(userIds, service) }) { FlapResult().from(it) }

    suspend fun deleteComment(socialId: String, commentId: String) =
        call({ api.removeReply(socialId, commentId) }) { FlapResult().from(it) }

    // Copies only success and the error message; the other calls go through from(), which copies
    // both codes as well.
    suspend fun flagComment(socialId: String, section: String, url: String?, type: String, commentId: String?, userId: String?) =
        call({ api.flagItem(socialId, section, url, type, commentId, userId) }) { response ->
            FlapResult().apply {
                success = response.success
                errorMessage = response.errormessage
            }
        }

    // A null item list gives an empty result; items without an id are dropped by toActivityItem.
    private suspend fun activity(request: () -> Observable<CommentaryResponse<FeedItem>>) = call(request) { response ->
        ActivityResult(response.items.orEmpty().mapNotNull { it.toActivityItem() }).from(response)
    }

    /** Each item's entries of [type] (likes or shares) from its commentary. */
    private suspend fun commentary(socialIds: List<String>, type: ActivityType) =
        call({ api.getCommentary(socialIds, false) }) { response ->
            CommentaryResult().from(response).apply {
                // One result item per response item, in the response's order; an item with no
                // entries of [type] still gets one, empty. Entries match on the enum's name.
                items = response.items.orEmpty().map { item ->
                    CommentaryResultItem(item.commentary.orEmpty().filter { it.type == type.name }.map { it.toActivity() })
                }
            }
        }

    // Blocks an IO thread until the first value arrives.
    private suspend fun <T : Any, R> call(request: () -> Observable<T>, convert: (T) -> R): ApiResult<R> =
        withContext(Dispatchers.IO) {
            try {
                // blockingFirst throws NoSuchElementException when the call completes with no
                // value, so an empty answer becomes an Error too; a throw inside convert is caught
                // the same way. Throwables that are not RuntimeExceptions pass to the caller.
                ApiResult.Success(convert(request().blockingFirst()))
            } catch (e: RuntimeException) {
                // blockingFirst wraps an IOException in a RuntimeException.
                ApiResult.Error(e.cause as? IOException ?: e)
            }
        }

    // Copies the four status fields onto this result and returns it, so calls can chain.
    private fun <F : FlapResult> F.from(response: FlapObjectResult<*>): F = apply {
        success = response.success
        errorMessage = response.errormessage
        code = response.code
        errorCode = response.errorcode
    }

    // Entries that do not convert are skipped. Likes alone go in as a mutable list; comments and
    // shares do not.
    private fun FeedItem.toActivityItem(): ActivityItem? {
        val activities = commentary.orEmpty().mapNotNull { it.toActivity() }
        // The id check returns null from inside the argument list, so an item without an id is
        // never built.
        return ActivityItem(
            id = Validation.validate(id) { "activity item without id" } ?: return null,
            subscribersCount = subscribersCount,
            authorFollowerCount = authorFollowerCount,
            authorFediverseFollowerCount = authorFediverseFollowerCount,
            likeCount = likeCount,
            commentCount = commentCount,
            shareCount = shareCount,
            likes = activities.filterIsInstance<ActivityLike>().toMutableList(),
            comments = activities.filterIsInstance<CommentActivityInfo>(),
            shares = activities.filterIsInstance<ActivityShare>(),
            commentsPageKey = pageKey,
        )
    }
}
