package commentary

/** Why a comment was not posted. */
enum class AddCommentError { TOXIC_COMMENT_WARNING, UNVERIFIED_USER, OTHER }

/**
 * How sending a comment ended: Idle before any, Success, or Error with its reason. The repository
 * names it AddCommentResult (with Failure for Error); the companion gives those names.
 */
sealed class SendResult {
    data object Idle : SendResult()
    data object Success : SendResult()
    data class Error(val reason: AddCommentError) : SendResult()

    companion object {
        val Success: SendResult get() = SendResult.Success
        /**
         * Failure builds an Error; code matching on results must check for Error, as no Failure
         * type exists.
         */
        fun Failure(reason: AddCommentError): SendResult = Error(reason)
    }
}

typealias AddCommentResult = SendResult
typealias SendError = AddCommentError
