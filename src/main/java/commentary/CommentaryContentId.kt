package commentary

import com.flipboard.data.models.Commentary

/** The address of a comment's content, which a report names. */
internal val Commentary.contentId get() = sourceURL
