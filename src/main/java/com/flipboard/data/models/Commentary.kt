package com.flipboard.data.models

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a payload missing any key still decodes.
 */
@Serializable
data class Commentary(
    val id: String? = null,
    val type: String? = null,
    val service: String? = null,
    val text: String? = null,
    val dateCreated: Long? = null,
    val authorDisplayName: String? = null,
    val authorUsername: String? = null,
    val authorDescription: String? = null,
    val authorImage: ValidImage? = null,
    val numChildComments: Int? = null,
    val referredByItems: List<Commentary>? = null,
    val userId: String? = null,
    val sectionLinks: List<ValidSectionLink>? = null,
    val sourceURL: String? = null,
    val isHidden: Boolean? = null,
    val canDelete: Boolean? = null
){

    // Declared outside the constructor, so they are serialized but left out of equals, hashCode and toString
    var threadId: String? = null
    var parentCommentId: String? = null
    /**
     * Insertion order is kept and duplicates are dropped by data-class equality, so two ancestors
     * with identical constructor fields collapse into one.
     */
    val ancestors: LinkedHashSet<Commentary> = LinkedHashSet()

    companion object{

        /**
         * Keeps only the entries whose type is a comment
         */
        fun List<Commentary>.filterComments():List<Commentary> {
            // Returns a new list in the original order; an empty input gives an empty list.
            return this.filter {
                it.type == CommentaryType.COMMENT.type
            }
        }

    }

}
