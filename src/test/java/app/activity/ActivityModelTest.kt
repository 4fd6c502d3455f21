/*
 * Checks the activity models: like bookkeeping on an ActivityItem, conversion of
 * ActivityInfoResponse records into like, share and comment activities, BoardFilter serialization,
 * and comment filtering. Each test builds its own data, so the tests share no state.
 */
package app.activity

import app.service.ServiceType
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.Commentary.Companion.filterComments
import com.flipboard.networking.flap.response.ActivityInfoResponse
import com.flipboard.networking.flap.response.SectionLink
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityModelTest {

    /**
     * Starts from an item with zeros and empty lists, so every like count checked below comes from
     * updateLike alone.
     */
    private fun item() = ActivityItem("item1", 0, 0, null, 0, 0, 0, mutableListOf(), listOf(), listOf(), null)

    @Test
    fun updateLikeCountsOneLikePerServiceAndUser() {
        val item = item()
        // A second like by the same user on the same service counts once and keeps the image from
        // the first call, even though the repeat passes null.
        item.updateLike(true, ServiceType.flipboard, "u1", "ann", "Ann", "http://a/ann.png", false)
        item.updateLike(true, ServiceType.flipboard, "u1", "ann", "Ann", null, false)
        assertEquals(1, item.likeCount)
        assertEquals(1, item.likes.size)
        val like = item.likes[0]
        assertEquals(ActivityType.like, like.type)
        assertEquals("http://a/ann.png", like.authorImage?.url)
        // The stored like carries a profile section link for its author.
        assertEquals("profile", like.sectionLinks!![0].type)

        // The same user on another service is a separate like, so the count rises to 2.
        item.updateLike(true, ServiceType.activity, "u1", "ann", "Ann", null, true)
        assertEquals(2, item.likeCount)
        assertTrue(item.hasLike(ServiceType.activity, "u1"))

        // Unliking removes only the flipboard like, taking the count from 2 to 1. Repeating the
        // unlike changes nothing and leaves the count at 1.
        item.updateLike(false, ServiceType.flipboard, "u1", null, null, null, false)
        assertEquals(1, item.likeCount)
        assertFalse(item.hasLike(ServiceType.flipboard, "u1"))
        item.updateLike(false, ServiceType.flipboard, "u1", null, null, null, false)
        assertEquals(1, item.likeCount)
    }

    @Test
    fun toActivityBuildsLikesSharesAndCommentTrees() {
        val link = SectionLink(sectionId = "flipboard/user%2F7", linkType = "author", type = "profile", title = "Bo")
        val like = ActivityInfoResponse(type = "like", service = "flipboard", userid = "7", sectionLinks = listOf(link, SectionLink()))
        // Only the first link survives conversion; the default SectionLink() is dropped.
        val converted = like.toActivity() as ActivityLike
        assertEquals(ServiceType.flipboard, converted.service)
        assertEquals(listOf("flipboard/user%2F7"), converted.sectionLinks!!.map { it.sectionId })

        assertTrue(ActivityInfoResponse(type = "share", service = "activity", dateCreated = 0).toActivity() is ActivityShare)
        // A dateCreated of 0 comes out as null rather than as the epoch.
        assertNull(ActivityInfoResponse(type = "share", service = "activity", dateCreated = 0).toActivity()!!.dateCreated)

        val reply = ActivityInfoResponse(id = "c2", type = "comment", service = "flipboard", text = "reply")
        val blankReply = reply.copy(id = "c3", text = " ")
        // Of the three referring items, only the non-blank comment c2 becomes a child; the
        // blank-text reply and the like are dropped. childCommentsCount is taken from
        // commentCount, which is 1.
        val comment = ActivityInfoResponse(
            id = "c1", type = "comment", service = "flipboard", text = "hello", hidden = true, commentCount = 1,
            referredByItems = listOf(reply, blankReply, like)
        ).toActivity() as CommentActivityInfo
        assertEquals("hello", comment.text)
        assertTrue(comment.isHidden)
        assertEquals(1, comment.childCommentsCount)
        assertEquals(listOf("c2"), comment.childComments.map { it.id })

        // Conversion returns null for an unknown type, a case mismatch, a blank type, an
        // unsupported or empty service, and a comment with blank text.
        assertNull(ActivityInfoResponse(type = "facepile", service = "flipboard").toActivity())
        assertNull(ActivityInfoResponse(type = "Like", service = "flipboard").toActivity())
        assertNull(ActivityInfoResponse(type = " ", service = "flipboard").toActivity())
        assertNull(ActivityInfoResponse(type = "like", service = "twitter").toActivity())
        assertNull(ActivityInfoResponse(type = "like", service = "").toActivity())
        assertNull(blankReply.toActivity())
    }

    @Test
    fun boardFilterBecomesJsonWithEnumNames() {
        val filter = BoardFilter.fromExpressions(
            ExpressionType.AND,
            listOf(BoardFilter.fromFunction(ExpressionType.ANY, FilterFunction.sections, listOf("a", "b")))
        )
        // Enum names are written exactly as declared (AND, ANY, sections).
        assertEquals(
            Json.parseToJsonElement("""{"type":"AND","expressions":[{"type":"ANY","function":"sections","arguments":["a","b"]}]}"""),
            filter.toJsonElement()
        )
    }

    @Test
    fun filterCommentsKeepsCommentsInOrder() {
        // filterComments keeps only entries of type comment, in their original order.
        val list = listOf(Commentary(id = "1", type = "comment"), Commentary(id = "2", type = "like"), Commentary(id = "3", type = "comment"))
        assertEquals(listOf("1", "3"), list.filterComments().map { it.id })
    }
}
