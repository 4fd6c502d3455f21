package converter

import com.flipboard.data.models.ValidSectionLink
import com.flipboard.networking.flap.response.SectionLink
import util.nullIfBlank
import validation.Validation

object SectionLinkConverter {
    /**
     * A link needs a section id, a link type and a type; without one of them it is reported and
     * dropped (null).
     */
    fun toValidSectionLink(link: SectionLink): ValidSectionLink? {
        // A blank field counts as missing, so it is reported and the link dropped just as for
        // null.
        val sectionId = Validation.validate(link.sectionId?.nullIfBlank()) { "section link without sectionId" } ?: return null
        // Later messages carry the section id, already known to be present, to tell which link
        // failed.
        val linkType = Validation.validate(link.linkType?.nullIfBlank()) { "section link without linkType: $sectionId" } ?: return null
        val type = Validation.validate(link.type?.nullIfBlank()) { "section link without type: $sectionId" } ?: return null
        return ValidSectionLink(
            sectionId,
            linkType,
            type,
            link.title,
            imageSet = link.image?.let { ImageConverter.toValidImage(it) },
            remoteId = link.remoteid,
            username = link.username,
            service = link.service,
            verifiedType = link.verifiedType,
            description = link.description,
        )
    }
}
