/*
 * Kinds of activity; updateLike creates entries of kind like.
 */
package app.activity

enum class ActivityType {
    like,
    comment,
    share,
    facepile
}
