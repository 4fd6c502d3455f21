package app.service

/**
 * Lowercase constant names, so name yields the service string the API sends: flipboard itself
 * and activity, the fediverse service.
 */
enum class ServiceType {
    flipboard,
    activity
}
