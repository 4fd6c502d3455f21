package flipboard.model

/** The search API's answer: the results by category, in the order they show. */
class SearchResultStream(val stream: List<Category>) {
    /**
     * One category's results. moreResult is the see_more key of its next results (null when it has
     * no more); seeAll tells that the category has a page of its own, asked for with its name.
     */
    class Category(
        val category: String,
        val categoryTitle: String,
        val searchResultItems: List<SearchResultItem>,
        val moreResult: String?,
        val service: String?,
        val seeAll: Boolean,
    )
}
