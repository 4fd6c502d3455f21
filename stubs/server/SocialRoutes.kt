// STAND-IN for the API server's social calls, part of the API server stand-in (FlapStubServer).
package stubs.server

import java.util.UUID

/**
 * Items and their social activity: likes, flips and comments (threads of top-level comments, each
 * comment holding its replies under "comments" as an item does), blocks and flags. A fediverse post
 * about an item is an item of its own ("about" names the item); an item's commentary answers for
 * the whole group, the item first.
 */
internal fun FlapStubServer.socialRoutes() {
    fun tree(nodes: List<Obj>): Sequence<Obj> = nodes.asSequence().flatMap { sequenceOf(it) + tree(list("comments", it)) }

    /** An item or a comment (at any depth). */
    fun item(id: String?) = tree(list("items")).firstOrNull { it["id"] == id } ?: throw FlapStubServer.Failure(1101, "no item $id")

    fun activityOf(call: FlapStubServer.Call, type: String): Obj {
        val user = call.user!!
        return mutableMapOf(
            "type" to type, "service" to "flipboard", "userid" to call.uid, "authorUsername" to user["username"],
            "authorDisplayName" to user["name"], "authorImage" to mapOf("url" to user["avatar"]),
            "dateCreated" to System.currentTimeMillis() / 1000,
        )
    }

    /** Comments less those by users the caller blocked. */
    fun visible(call: FlapStubServer.Call, comments: List<Obj>) =
        comments.filter { comment -> list("blocks").none { it["uid"] == call.uid && it["userid"] == comment["userid"] } }

    fun comment(call: FlapStubServer.Call, comment: Obj): Map<String, Any?> {
        val replies = visible(call, list("comments", comment))
        return comment - "comments" - "likes" + mapOf(
            "commentCount" to tree(replies).count(), "canDelete" to (comment["userid"] == call.uid),
            "referredByItems" to replies.map { comment(call, it) },
        )
    }

    /** [node]'s activity: counts, likes and flips, and the [comments] given with their page key. */
    fun feedItem(call: FlapStubServer.Call, node: Obj, comments: List<Obj> = emptyList(), pageKey: String? = null) = mapOf(
        "id" to node["id"], "likeCount" to list("likes", node).size, "shareCount" to list("flips", node).size,
        "commentCount" to tree(visible(call, list("comments", node))).count(), "pageKey" to pageKey,
        "commentary" to list("likes", node) + list("flips", node) + comments.map { comment(call, it) },
    )

    /** [node] with [limit] top-level comments from [pageKey] (an index). */
    fun page(call: FlapStubServer.Call, node: Obj, pageKey: String?, limit: Int?): Map<String, Any?> {
        val comments = visible(call, list("comments", node))
        val from = pageKey?.toInt() ?: 0
        val to = minOf(comments.size, from + (limit ?: (data["commentsPageSize"] as Long).toInt()))
        return feedItem(call, node, comments.subList(from, to), to.takeIf { it < comments.size }?.toString())
    }

    route("v1/social/like") { call ->
        val likes = list("likes", item(call.param("oid")))
        if (likes.none { it["userid"] == call.uid && it["service"] == "flipboard" }) likes += activityOf(call, "like")
        ok()
    }
    route("v1/social/unlike") { call ->
        list("likes", item(call.param("oid"))).removeAll { it["userid"] == call.uid && it["service"] == "flipboard" }
        ok()
    }
    route("v1/social/activity") { call ->
        ok("items" to call.params("oid").mapNotNull { id -> tree(list("items")).firstOrNull { it["id"] == id } }.map { feedItem(call, it) })
    }
    route("v1/social/commentary") { call ->
        val groups = call.params("oid").map { id -> item(id).let { it["about"] ?: it["id"] } }.distinct()
        ok("items" to groups.flatMap { id -> list("items").filter { it["id"] == id } + list("items").filter { it["about"] == id } }
            .map { page(call, it, null, null) })
    }
    route("v1/social/comments") { call ->
        ok("items" to call.params("oid").map { id ->
            val node = item(id)
            // A comment's id answers with that comment (and its replies).
            if (node in list("items")) page(call, node, call.param("pageKey"), call.param("limit")?.toInt())
            else feedItem(call, node, listOf(node))
        })
    }
    route("v1/social/reply") { call ->
        val text = call.param("text").orEmpty()
        if (call.user!!["unverified"] == true) throw FlapStubServer.Failure(1109, "email not verified")
        if (call.param("force") != "true" && (data["toxicWords"] as List<*>).any { text.contains(it as String, ignoreCase = true) }) {
            throw FlapStubServer.Failure(1108, "this comment may be hurtful")
        }
        val onto = item(call.param("oid"))
        val comment = activityOf(call, "comment") + mapOf("id" to "activity-${UUID.randomUUID()}", "text" to text, "links" to call.params("link"))
        list("comments", call.param("parent")?.let { item(it) } ?: onto) += comment.toMutableMap()
        ok("result" to mapOf("id" to comment["id"]))
    }
    route("v1/social/replyRemove") { call ->
        val thread = list("comments", item(call.param("oid")))
        val comment = tree(thread).firstOrNull { it["id"] == call.param("target") } ?: throw FlapStubServer.Failure(1101, "no comment")
        if (comment["userid"] != call.uid) throw FlapStubServer.Failure(1103, "not your comment")
        (listOf(thread) + tree(thread).map { list("comments", it) }).forEach { it.remove(comment) }
        ok()
    }
    route("v1/social/block") { call ->
        call.params("serviceUserid").forEach { list("blocks") += mutableMapOf("uid" to call.uid, "userid" to it, "service" to call.param("service")) }
        ok()
    }
    route("v1/social/flagItem") { call ->
        list("flags") += (listOf("oid", "section", "url", "type", "commentid", "fuid").associateWith { call.param(it) } + ("uid" to call.uid)).toMutableMap()
        ok()
    }
}
