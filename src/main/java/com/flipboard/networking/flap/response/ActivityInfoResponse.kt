/*
 * Turns a decoded activity payload into an app activity model, or null when it is not usable.
 * toActivity matches the type string to pick a like, comment or share, and each branch builds the
 * shared fields through toCommonModel. Comments also read their nested replies by calling
 * toActivity on each one. Whenever Validation.validate yields null, the result for the whole
 * activity is null.
 */
package com.flipboard.networking.flap.response

import app.activity.ActivityInfo
import app.activity.ActivityInfoCore
import app.activity.ActivityLike
import app.activity.ActivityShare
import app.activity.ActivityType
import app.activity.CommentActivityInfo
import converter.ImageConverter
import converter.SectionLinkConverter
import kotlinx.serialization.Serializable
import app.service.ServiceType
import util.nullIfBlank
import validation.Validation

/**
 * Every field has a default, so a payload that lacks any key still decodes, with the booleans
 * false and commentCount 0.
 */
@Serializable
data class ActivityInfoResponse(
    val id: String? = null,
    val type: String? = null,
    val service: String? = null,
    val userid: String? = null,
    val authorUsername: String? = null,
    val authorDisplayName: String? = null,
    val authorDescription: String? = null,
    val authorImage: Image? = null,
    val apEnabled: Boolean = false,
    val text: String? = null,
    val sectionLinks: List<SectionLink>? = null,
    val commentCount : Int = 0,
    val referredByItems: List<ActivityInfoResponse>? = null,
    val dateCreated: Long?= null,
    val hidden : Boolean = false,
    val canDelete : Boolean = false,
) {
    // Fields shared by every kind of activity; null when type or service is not a known value
    private fun toCommonModel(): ActivityInfoCore? {

        // The type must equal an enum name exactly, case included, so "Like" matches nothing; a
        // blank type is treated as absent.
        val type = Validation.validate(this.type?.takeIf { it.isNotBlank() }?.let { typeResponse -> ActivityType.values().find { it.name == typeResponse } }) { "invalid type: ${this.type}" } ?: return null
        val service = Validation.validate(this.service?.takeIf { it.isNotBlank() }?.let { serviceResponse -> ServiceType.values().find { it.name == serviceResponse } }) { "invalid service: ${this.service}" } ?: return null
        val authorImage = this.authorImage?.let { ImageConverter.toValidImage(it) }
        // Section links that fail conversion are dropped one by one and do not reject the
        // activity.
        val sectionLinks = this.sectionLinks?.mapNotNull { SectionLinkConverter.toValidSectionLink(it) }
        // A dateCreated of 0 or below is stored as null.
        return ActivityInfoCore(type, service, userid, authorUsername, authorDisplayName, authorDescription, authorImage, apEnabled, sectionLinks, dateCreated?.takeIf { it > 0 })
    }

    /**
     * The type is resolved here as well, because it picks the subclass before toCommonModel runs.
     */
    fun toActivity(): ActivityInfo? {
        val type =
            Validation.validate(this.type?.takeIf { it.isNotBlank() }?.let { typeResponse -> ActivityType.values().find { it.name == typeResponse } })
                { "invalid type: ${this.type}" } ?: return null
        return when (type) {
            ActivityType.like -> {
                ActivityLike(toCommonModel() ?: return null)
            }
            ActivityType.comment -> {
                // A comment also needs a non-blank id and text. Nested items that fail or are not
                // comments are left out, and a missing list gives an empty one.
                CommentActivityInfo(
                toCommonModel() ?: return null,
                    id = Validation.validate(id?.nullIfBlank()) { "id is blank" } ?: return null,
                    text = Validation.validate(text?.nullIfBlank()) { "text is blank" } ?: return null,
                    canDelete = canDelete,
                    isHidden = hidden,
                    childCommentsCount = commentCount,
                    childComments = referredByItems?.mapNotNull { it.toActivity() }?.filterIsInstance<CommentActivityInfo>() ?: listOf()
            )
            }
            ActivityType.share -> {
                ActivityShare(
                    toCommonModel() ?: return null)
            }
            else -> null
        }
    }
}
