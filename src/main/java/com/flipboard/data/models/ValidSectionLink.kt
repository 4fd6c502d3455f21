package com.flipboard.data.models

import kotlinx.serialization.Serializable

/**
 * A link from an item or author to a section: sectionId names the section to open, linkType the
 * link's role (e.g. "author") and type the kind of section (see SectionLinkType).
 */
@Serializable
data class ValidSectionLink(
    val sectionId: String,
    val linkType: String,
    val type: String,
    val title: String?,
    val imageSet: ValidImage? = null,
    val remoteId: String? = null,
    val username: String? = null,
    val service: String? = null,
    val verifiedType: String? = null,
    val description: String? = null,
) {
    /**
     * A getter with no backing field: serialization skips it, so only imageSet is written and
     * read.
     */
    val image: ValidImage? get() = imageSet
}
