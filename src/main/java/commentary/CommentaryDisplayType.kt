/*
 * Names which commentary a screen lists: comments, likes or flips.
 */
package commentary

enum class CommentaryDisplayType { COMMENTS, LIKES, FLIPS }
