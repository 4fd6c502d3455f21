package flipboard.model

/**
 * One search result as the search API sends it: a topic, a magazine, a profile or another section.
 */
class SearchResultItem(
    val remoteid: String,
    val title: String,
    val feedType: String?,
    val service: String? = null,
    val username: String? = null,
    val description: String? = null,
    val titleSuffix: String? = null,
    val imageURL: String? = null,
    val isFavicon: Boolean = false,
    val verifiedType: String? = null,
    val magazineAuthor: String? = null,
    val metricsDisplay: String? = null,
) {
    /**
     * The feedType values told apart by name. Any other value, or null, is another kind of
     * section.
     */
    companion object {
        const val FEED_TYPE_TOPIC = "topic"
        const val FEED_TYPE_PROFILE = "profile"
        const val FEED_TYPE_MAGAZINE = "magazine"
    }
}
