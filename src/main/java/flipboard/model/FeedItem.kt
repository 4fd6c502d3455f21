package flipboard.model

class FeedItem(
    val title: String? = null,
    val sourceURL: String? = null,
    val authorDisplayName: String? = null,
    val image: Image? = null,
)
