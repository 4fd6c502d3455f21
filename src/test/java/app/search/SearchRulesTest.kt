/*
 * Checks how SearchResultsAdapter edits its rows and which change notifications it sends for each
 * edit.
 */
package app.search

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchRulesTest {
    @Test
    fun insertPutsRowsInPlaceOfTheRowAtItsPositionAndAppendAddsAtTheEnd() {
        // All six callbacks do nothing, so only the row bookkeeping is under test.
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
        // Inserting two rows at 2 replaces row 2, so six rows become 2 + 2 + 3 = 7, notified as
        // remove 2 1 followed by insert 2 2.
        assertEquals(rows.take(2) + more + rows.takeLast(3), adapter.insertItemsAt(more, 2))
        val last = DividerItem()
        // Position 6 is the last of those seven rows, so the single row replaces rows[5] and the
        // count stays at 7.
        assertEquals(rows.take(2) + more + rows.subList(3, 5) + last, adapter.insertItemsAt(listOf(last), 6))
        val added = List(5) { FooterItem() }
        // appendItems only inserts: five rows at position 7, giving 12 rows in total.
        assertEquals(rows.take(2) + more + rows.subList(3, 5) + last + added, adapter.appendItems(added))
        assertEquals(listOf("remove 2 1", "insert 2 2", "remove 6 1", "insert 6 1", "insert 7 5"), changes)
    }
}
