package gb

import com.flipboard.networking.flap.data.FlapResult
import ib.DataResult
import java.io.IOException
import ng.ApiResult

/** The server's own status in a successful call's answer; null for a failed call. */
val ApiResult<*>.flapResult: FlapResult?
    get() = (this as? ApiResult.Success)?.value as? FlapResult

/** True when [error] comes from the connection rather than from the server's answer. */
fun isNetworkError(error: Throwable): Boolean = error is IOException

/**
 * Takes data out of a call's answer with [map]. A failed call, or an answer whose status reports a
 * failure, gives DataResult.Error with the message there is.
 */
fun <T, R> ApiResult<T>.mapItemType(map: (T) -> R): DataResult<R> = when (this) {
    is ApiResult.Error -> DataResult.Error(error?.message)
    is ApiResult.Success -> flapResult?.takeIf { !it.success }?.let { DataResult.Error(it.errorMessage) }
        ?: DataResult.Success(map(value))
}
