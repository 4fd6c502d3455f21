package stubs.server

/** Items and their social activity: likes. */
internal fun FlapStubServer.socialRoutes() {
    fun item(id: String?) = list("items").firstOrNull { it["id"] == id } ?: throw FlapStubServer.Failure(1101, "no item $id")

    fun activityOf(call: FlapStubServer.Call, type: String): Obj {
        val user = call.user!!
        return mutableMapOf(
            "type" to type, "service" to "flipboard", "userid" to call.uid, "authorUsername" to user["username"],
            "authorDisplayName" to user["name"], "authorImage" to mapOf("url" to user["avatar"]),
            "dateCreated" to System.currentTimeMillis() / 1000,
        )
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
}
