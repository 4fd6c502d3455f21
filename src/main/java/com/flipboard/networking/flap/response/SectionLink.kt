/*
 * Wire form of a section link, every field optional, unlike ValidSectionLink, which requires
 * sectionId, linkType and type.
 */
package com.flipboard.networking.flap.response

import kotlinx.serialization.Serializable

@Serializable
data class SectionLink(
    val sectionId: String? = null,
    val linkType: String? = null,
    val type: String? = null,
    val title: String? = null,
    val image: Image? = null,
    val remoteid: String? = null,
    val username: String? = null,
    val service: String? = null,
    val verifiedType: String? = null,
    val description: String? = null,
)
