package common

import app.service.ServiceType

/** The services whose accounts live on the fediverse. */
object FediverseServices {
    /**
     * Only the activity service counts; its enum name is the id.
     */
    fun serviceIds(): Set<String> = setOf(ServiceType.activity.name)
}
