package app.search

/**
 * One row of the search results list; its type picks the row's view holder in SearchResultsAdapter.
 */
abstract class SearchListItem(private val type: Int) {
    /**
     * Fixed at construction, so an item never changes which view holder it takes.
     */
    fun getType(): Int = type
}
