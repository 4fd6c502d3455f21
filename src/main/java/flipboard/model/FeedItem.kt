package flipboard.model

class FeedItem
