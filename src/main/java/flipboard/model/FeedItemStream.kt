package flipboard.model

class FeedItemStream
