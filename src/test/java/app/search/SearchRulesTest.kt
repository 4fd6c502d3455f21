package app.search

import androidx.recyclerview.widget.RecyclerView
import flipboard.model.SearchResultItem
import flipboard.model.SearchResultStream
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchRulesTest {
    private fun item(title: String, feedType: String?) = SearchResultItem("id/$title", title, feedType)

    private fun category(name: String, vararg items: SearchResultItem, more: String? = null, service: String? = null, seeAll: Boolean = false) =
        SearchResultStream.Category(name, name.uppercase(), items.toList(), more, service, seeAll)

    @Test
    fun rowsGiveEachCategoryAHeaderItsResultsByFeedTypeAndItsMoreAndSeeAllRows() {
        val rows = SearchActivity.buildRows(SearchResultStream(listOf(
            category("mixed", item("a", "topic"), item("b", "magazine"), item("c", "profile"), item("d", null)),
            category("social", item("e", "activity"), more = "social:1", service = "activity"),
            category("mags", item("f", "magazine"), more = "mags:1", seeAll = true),
        )))
        assertEquals(listOf(5, 0, 1, 2, 2, 5, 2, 3, 5, 1, 3, 4), rows.map { it.getType() })
        assertEquals(listOf(false, true, true), rows.filterIsInstance<SectionHeaderItem>().map { it.showSeparator })
        val (social, mags) = rows.filterIsInstance<MoreResultsItem>()
        assertEquals(listOf("social", "social:1", true, "activity"), listOf(social.category, social.moreResult, social.isSocialResult, social.service))
        assertEquals(listOf("mags", "mags:1", false, null), listOf(mags.category, mags.moreResult, mags.isSocialResult, mags.service))
        assertEquals("mags", (rows.last() as CategoryTitleItem).category)
        assertEquals(emptyList<SearchListItem>(), SearchActivity.buildRows(SearchResultStream(emptyList())))
    }

    @Test
    fun recentSearchesKeepTheNewestFirstAndEachOnce() {
        val prefs = FlipboardManager.instance.preferences
        fun saved() = prefs.getString(SearchSuggestionsView.RECENT_SEARCH_SUGGESTIONS, null)
        listOf("moon", "space", "moon").forEach { SearchActivity.saveRecentSearch(prefs, it) }
        assertEquals("""["moon","space"]""", saved())
        prefs.edit().putString(SearchSuggestionsView.RECENT_SEARCH_SUGGESTIONS, "").commit()
        SearchActivity.saveRecentSearch(prefs, "trains")
        assertEquals("""["trains"]""", saved())
    }

    @Test
    fun insertPutsRowsInPlaceOfTheRowAtItsPositionAndAppendAddsAtTheEnd() {
        val adapter = SearchResultsAdapter({ _, _, _ -> }, {}, { _, _ -> }, { _, _ -> }, {}, {})
        val changes = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) {
                changes += "insert $start $count"
            }

            override fun onItemRangeRemoved(start: Int, count: Int) {
                changes += "remove $start $count"
            }
        })
        val rows = List(6) { FooterItem() }
        adapter.replaceItems(rows)
        val more = listOf(LoadingItem(), LoadingItem())
        assertEquals(rows.take(2) + more + rows.takeLast(3), adapter.insertItemsAt(more, 2))
        val last = DividerItem()
        assertEquals(rows.take(2) + more + rows.subList(3, 5) + last, adapter.insertItemsAt(listOf(last), 6))
        val added = List(5) { FooterItem() }
        assertEquals(rows.take(2) + more + rows.subList(3, 5) + last + added, adapter.appendItems(added))
        assertEquals(listOf("remove 2 1", "insert 2 2", "remove 6 1", "insert 6 1", "insert 7 5"), changes)
    }
}
