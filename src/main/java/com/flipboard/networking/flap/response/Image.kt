/*
 * Serializable image whose URL may be absent or null.
 */
package com.flipboard.networking.flap.response

import kotlinx.serialization.Serializable

@Serializable
data class Image(val url: String? = null)
