/*
 * Builds the app's image model from a response image's URL alone; the result may be null.
 */
package converter

import com.flipboard.data.models.ValidImage
import com.flipboard.networking.flap.response.Image

object ImageConverter {
    fun toValidImage(image: Image): ValidImage? = ValidImage.create(image.url)
}
