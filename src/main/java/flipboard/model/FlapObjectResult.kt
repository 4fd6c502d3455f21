package flipboard.model

open class FlapObjectResult<T> {
    var success: Boolean = false
    var errormessage: String? = null
}
