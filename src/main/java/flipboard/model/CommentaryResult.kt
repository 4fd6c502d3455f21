/*
 * The API result envelope, with an added nullable list of items.
 */
package flipboard.model

class CommentaryResult<T> : FlapObjectResult<T>() {
    var items: List<T>? = null
}
