package feed

import flipboard.model.FeedItem
import flipboard.model.Image

/** A feed item as the lists show it: its title and images. */
class FeedItemWrapper<T : FeedItem>(val item: T) {
    val title: String? get() = item.title
    /**
     * The item's single image, or an empty list; never null.
     */
    val images: List<Image>? get() = listOfNotNull(item.image)
}
