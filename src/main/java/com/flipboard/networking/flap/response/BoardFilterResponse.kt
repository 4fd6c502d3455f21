/*
 * A recursive filter node: expressions holds child nodes of this same type.
 */
package com.flipboard.networking.flap.response

import kotlinx.serialization.Serializable

@Serializable
data class BoardFilterResponse(
    val type: String,
    val expressions: List<BoardFilterResponse>? = null,
    val function: String? = null,
    val arguments: List<String>? = null,
)
