package flipboard.service

import com.flipboard.data.models.ValidSectionLink
import kotlinx.serialization.Serializable

/**
 * A section the app can open: a topic, a magazine or a profile (feed type "profile", or
 * "activity" for a fediverse profile).
 */
@Serializable
data class Section(
    val remoteId: String,
    val title: String?,
    val feedType: String?,
    val sectionMetadata: SectionMetadata = SectionMetadata(),
)

/**
 * The defaults let a section decode without metadata: no link, not federated, no count.
 */
@Serializable
data class SectionMetadata(
    val profileSectionLink: ValidSectionLink? = null,
    val isProfileFederated: Boolean = false,
    /** The profile's followers count as shown, e.g. "1.2K". */
    val followersCount: String? = null,
)
