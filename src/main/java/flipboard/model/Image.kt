package flipboard.model

/** An image reference with a usable URL: the same thing as the data layer's ValidImage. */
typealias Image = com.flipboard.data.models.ValidImage
