package flipboard.model

/** A row of the search suggestions: a recent or trending search, or the header above them. */
class SuggestedSearchItem(val itemText: String, val isHeaderTitle: Boolean, val type: Int) {
    /**
     * The values of type. isHeaderTitle, not type, marks the header row.
     */
    companion object {
        const val TYPE_RECENT = 0
        const val TYPE_TRENDING = 1
    }
}
