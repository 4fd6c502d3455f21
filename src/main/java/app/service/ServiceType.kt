package app.service

/**
 * Lowercase constant names, so name yields the service string the API sends: the app's own
 * service and activity, the fediverse service.
 */
enum class ServiceType {
    flipboard,
    /**
     * CommentaryTree compares this name to each comment's service, so renaming it breaks that
     * check.
     */
    activity
}
