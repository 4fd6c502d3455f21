package flipboard.model

/** A page of a section's feed; pageKey asks for the next page and is null on the last. */
class FeedItemStream(val items: List<FeedItem>, val pageKey: String?)
