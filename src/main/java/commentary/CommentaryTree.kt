package commentary

/** What a comments screen shows: its threads, the requested one first. */
class CommentaryTree(private val threads: List<CommentThread>) {
    fun getThreads(): List<CommentThread> = threads
}
