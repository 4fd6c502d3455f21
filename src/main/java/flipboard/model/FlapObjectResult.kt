/*
 * The API's generic result envelope: success flag, error details, codes, payload.
 */
package flipboard.model

open class FlapObjectResult<T> {
    var success: Boolean = false
    var errormessage: String? = null
    var code: Int = 0
    var errorcode: Int = 0
    var result: T? = null
}
