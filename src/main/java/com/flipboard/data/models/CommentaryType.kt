/*
 * Maps each commentary kind to the string the API uses.
 */
package com.flipboard.data.models

enum class CommentaryType(val type: String) {
    COMMENT("comment")
}
