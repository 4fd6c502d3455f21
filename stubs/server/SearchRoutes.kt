// STAND-IN for the API server's search, part of the API server stand-in (FlapStubServer).
package stubs.server

import android.content.SharedPreferences
import flipboard.service.FlipboardManager

/**
 * The data file's sections by category and the search feed's stories, filtered by the query
 * (title, description or username) and paged.
 */
internal fun FlapStubServer.searchRoutes() {
    fun matches(entry: Obj, query: String) =
        listOf("title", "description", "username").any { (entry[it] as String?)?.contains(query, ignoreCase = true) == true }

    // see_more "<category>:<offset>" pages a category; see_more "<category>" is its full list.
    route("v1/social/sectionSearch") { call ->
        val query = call.param("q").orEmpty()
        val seeMore = call.param("see_more")
        val fullList = seeMore != null && ':' !in seeMore
        val from = seeMore?.substringAfter(':', "")?.toIntOrNull() ?: 0
        val pageSize = call.param("aggregate_result_count")?.toInt() ?: 2
        val stream = list("searchCategories").filter { seeMore == null || it["category"] == seeMore.substringBefore(':') }.mapNotNull { category ->
            val found = list("items", category).filter { matches(it, query) }
            val end = if (fullList) found.size else minOf(found.size, from + pageSize)
            val seeAll = category["seeAll"] == true && !fullList
            if (found.isEmpty()) null else mapOf(
                "category" to category["category"], "categoryTitle" to category["categoryTitle"], "service" to category["service"],
                "searchResultItems" to found.subList(from, end), "seeAll" to seeAll,
                "moreResult" to if (end < found.size && !seeAll) "${category["category"]}:$end" else null,
            )
        }
        ok("stream" to stream)
    }
    // The search feed of a query is the section "search/<query>"; pageKey is the next story's offset.
    route("v1/users/updateFeed") { call ->
        val query = call.param("sections").orEmpty().removePrefix("search/")
        val found = list("searchStories").filter { matches(it, query) }
        val from = call.param("pageKey")?.toInt() ?: 0
        val end = minOf(found.size, from + (call.param("limit")?.toInt() ?: found.size))
        ok("items" to found.subList(from, end), "pageKey" to if (end < found.size) "$end" else null)
    }
}

/** Writes the data file's trending searches to the setting FlipboardManager.trendingSearches reads. */
@Suppress("UNCHECKED_CAST")
fun FlapStubServer.putTrendingSearches(prefs: SharedPreferences) {
    prefs.edit().putString(FlipboardManager.PREF_TRENDING_SEARCHES, (data["trendingSearches"] as List<String>).joinToString("\n")).commit()
}
