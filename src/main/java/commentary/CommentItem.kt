package commentary

import kotlinx.serialization.Serializable

/**
 * The item a comments screen is about: its social id (the thread its comments hang on), the ids
 * usage events name it by, the service it came from, and how the screen was reached.
 */
@Serializable
data class CommentItem(
    val socialId: String,
    val itemId: String,
    val sectionId: String,
    val contextSectionId: String? = null,
    val service: String = "flipboard",
    val itemSource: String = "",
    val itemKey: String = "",
    val usageMethod: String? = null,
    val navFrom: String? = null,
    /** An item shown with a social card loads its own thread only, not the commentary around it. */
    val hasSocialCard: Boolean = false,
    val sourceLink: SourceLink? = null,
) {
    /**
     * Serializable on its own, since CommentItem's serializer needs it for this field; it encodes
     * as an object holding url.
     */
    @Serializable
    data class SourceLink(val url: String)
}
