package ya

import kotlinx.serialization.json.Json

/**
 * Built once and shared by every caller of json().
 */
private val json = Json { ignoreUnknownKeys = true }

/** The app's JSON settings: keys it does not know are skipped. */
fun json(): Json = json
