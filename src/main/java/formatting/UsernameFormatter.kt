package formatting

/**
 * A name already starting with "@" is returned unchanged, so formatting twice adds no second "@".
 */
object UsernameFormatter {
    /** A federated (fediverse) username as a handle: "bo@example.social" -> "@bo@example.social". */
    fun format(username: String): String = if (username.startsWith("@")) username else "@$username"
}
