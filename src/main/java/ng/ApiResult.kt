package ng

/**
 * The answer to one API call: Success with the converted answer (which may still report a failure
 * of its own, see gb.flapResult), or Error when the call failed: no connection, an HTTP error or an
 * answer that could not be read.
 */
sealed class ApiResult<out T> {
    class Success<T>(val value: T) : ApiResult<T>()
    /**
     * error is null when the failure carries no exception.
     */
    class Error(val error: Throwable?) : ApiResult<Nothing>()
}
