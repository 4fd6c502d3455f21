package commentary

import android.util.Log

/** Records posted comments in the log, by item. */
object CommentAnalytics {
    /**
     * Writes one info line to the Android log per posted comment.
     */
    fun track(itemId: String) {
        Log.i("comment-analytics", "comment posted on $itemId")
    }
}
