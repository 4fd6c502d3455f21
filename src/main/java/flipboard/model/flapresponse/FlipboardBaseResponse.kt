/*
 * A base response holding the API's success flag and error message.
 */
package flipboard.model.flapresponse

open class FlipboardBaseResponse {
    var success: Boolean = false
    var errormessage: String? = null
}
