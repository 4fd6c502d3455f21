/*
 * A record of vals that carries one activity's kind, service, author details, section links and
 * creation time. It implements ActivityInfo directly and adds an apEnabled flag that the interface
 * lacks.
 */
package app.activity

import app.service.ServiceType
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink

data class ActivityInfoCore(
    override val type: ActivityType,
    override val service: ServiceType,
    override val userId: String?,
    override val authorUsername: String?,
    override val authorDisplayName: String?,
    override val authorDescription: String? = null,
    override val authorImage: ValidImage?,
    val apEnabled: Boolean,
    override val sectionLinks: List<ValidSectionLink>?,
    override val dateCreated: Long?,
) : ActivityInfo
