package com.flipboard.data.models

import kotlinx.serialization.Serializable
import util.nullIfBlank

/**
 * An image with a usable URL; create gives null for a missing or blank URL.
 */
@Serializable
data class ValidImage(val url: String) {
    companion object {
        /**
         * The constructor accepts any string; only create filters out missing or blank URLs.
         */
        fun create(url: String?): ValidImage? = url?.nullIfBlank()?.let { ValidImage(it) }
    }
}
