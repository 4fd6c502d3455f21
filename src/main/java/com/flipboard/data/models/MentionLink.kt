package com.flipboard.data.models

import kotlinx.serialization.Serializable

/** A user mentioned in a comment's text ("@username"). */
@Serializable
data class MentionLink(val userid: String, val username: String)
