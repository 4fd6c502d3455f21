package ib

/** Data taken out of an API answer, or the reason there is none. */
sealed class DataResult<out T> {
    data class Success<T>(val value: T) : DataResult<T>()
    /**
     * message is null when the failure gave none.
     */
    data class Error(val message: String?) : DataResult<Nothing>()
}
