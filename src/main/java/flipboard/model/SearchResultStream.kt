package flipboard.model

class SearchResultStream
