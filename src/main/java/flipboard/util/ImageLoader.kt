package flipboard.util

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import flipboard.model.Image
import flipboard.service.FlapClient
import java.io.IOException
import java.util.WeakHashMap
import java.util.concurrent.Executors
import okhttp3.Request

/**
 * Loads an image URL into an ImageView off the main thread; the placeholder shows until the image
 * arrives, and stays when it can't be had.
 */
class ImageLoader private constructor(private val context: Context) {
    /**
     * Each with() call makes a new loader, so these settings belong to one request only.
     */
    private var placeholder: Drawable? = null
    private var circleCrop = false
    private var url: String? = null

    fun asDrawable(): ImageLoader = this

    fun placeholder(drawable: Drawable): ImageLoader = apply { placeholder = drawable }

    fun placeholder(resId: Int): ImageLoader = apply { placeholder = ContextCompat.getDrawable(context, resId) }

    fun circleCrop(): ImageLoader = apply { circleCrop = true }

    fun load(url: String?): ImageLoader = apply { this.url = url }

    fun load(image: Image?): ImageLoader = load(image?.url)

    /** The name ImageRequests' callers use for load. */
    fun loadImage(image: Image): ImageLoader = load(image)

    fun into(view: ImageView) {
        // Shows the placeholder at once, or clears the old image when no placeholder was set.
        view.setImageDrawable(placeholder)
        // A recycled view may have been given another URL, or none, meanwhile: only the latest
        // is shown.
        synchronized(pending) { pending[view] = url }
        // With no URL the placeholder stays. The null recorded above stops an earlier load from
        // replacing it.
        val url = url ?: return
        loader.execute {
            val bitmap = try {
                // Fetching and decoding run on the pool. A failed response, an IOException or
                // undecodable data leaves the placeholder in place.
                FlapClient.httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) BitmapFactory.decodeStream(response.body!!.byteStream()) else null
                }
            } catch (e: IOException) {
                null
            }
            // The view is touched only on the main thread.
            if (bitmap != null) mainThread.post {
                // The view must still want this URL. A reused view given another URL in between
                // keeps its newer image.
                if (synchronized(pending) { pending[view] } == url) {
                    // circleCrop makes the image circular; otherwise the bitmap is shown as is.
                    view.setImageDrawable(RoundedBitmapDrawableFactory.create(view.resources, bitmap).apply { isCircular = circleCrop })
                }
            }
        }
    }

    companion object {
        /**
         * At most two loads run at once; the rest wait in order.
         */
        private val loader = Executors.newFixedThreadPool(2)
        private val mainThread = Handler(Looper.getMainLooper())
        /**
         * Weak keys, so a view that is gone drops out of the map. Both places that use it lock on
         * it.
         */
        private val pending = WeakHashMap<ImageView, String?>()

        fun with(context: Context): ImageLoader = ImageLoader(context)
    }
}
