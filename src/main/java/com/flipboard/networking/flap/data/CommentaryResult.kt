package com.flipboard.networking.flap.data

/** An answer listing commentary per requested item. */
class CommentaryResult : FlapResult() {
    /**
     * Null until set, as when an answer lists no items.
     */
    var items: List<CommentaryResultItem>? = null
}
