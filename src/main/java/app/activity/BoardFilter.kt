/*
 * Models a filter as a tree in which each node either applies a FilterFunction to string arguments
 * or combines child filters under an ExpressionType. The companion builders create one shape or
 * the other. toJsonElement converts the tree into BoardFilterResponse objects and then encodes
 * them as JSON.
 */
package app.activity

import com.flipboard.networking.flap.response.BoardFilterResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

data class BoardFilter(
    val type: ExpressionType,
    val expressions: List<BoardFilter>? = null,
    val function: FilterFunction? = null,
    val arguments: List<String>? = null,
) {
    fun toJsonElement(): JsonElement {
        return Json.encodeToJsonElement(BoardFilterResponse.serializer(), toResponse())
    }

    private fun toResponse(): BoardFilterResponse {
        // Enum values are sent by constant name, so renaming a constant changes the wire value.
        // Children convert recursively, and unset fields stay null.
        return BoardFilterResponse(
            type = type.name,
            expressions = expressions?.map { it.toResponse() },
            function = function?.name,
            arguments = arguments
        )
    }
    companion object {
        fun fromFunction(type: ExpressionType, function: FilterFunction, arguments: List<String>): BoardFilter {
            return BoardFilter(
                type = type,
                function = function,
                arguments = arguments
            )
        }

        fun fromExpressions(type: ExpressionType, expressions: List<BoardFilter>): BoardFilter {
            return BoardFilter(
                type = type,
                expressions = expressions
            )
        }
    }
}
