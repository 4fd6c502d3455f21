/*
 * Declares the read-only author and timing fields of an activity entry; ActivityLike and
 * ActivityShare supply them by delegating the whole interface to an ActivityInfoCore.
 */
package app.activity

import app.service.ServiceType
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink

/**
 * Author and timing fields that every activity entry exposes.
 */
interface ActivityInfo {
    val type: ActivityType
    val service: ServiceType
    val userId: String?
    val authorUsername: String?
    val authorDisplayName: String?
    val authorDescription: String?
    val authorImage: ValidImage?
    val sectionLinks: List<ValidSectionLink>?
    val dateCreated: Long?
}
