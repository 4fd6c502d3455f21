package flipboard.util

import android.content.Context

/** The image loader under the name the search screens use. */
object ImageRequests {
    /**
     * Same as ImageLoader.with: each call starts a new request.
     */
    fun with(context: Context): ImageLoader = ImageLoader.with(context)
}
