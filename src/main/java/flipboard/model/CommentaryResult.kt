package flipboard.model

class CommentaryResult<T>
