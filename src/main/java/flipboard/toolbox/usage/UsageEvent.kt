/*
 * An event is made by create, filled through set with keys named by CommonEventData, and then
 * submit turns its action, category and data into a single JSON object. That object is posted to
 * the usage URL on one background thread that all events share.
 */
package flipboard.toolbox.usage

import android.util.Log
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One usage event: an action in a category with its data. submit sends it to the usage URL from
 * the settings, off the caller's thread.
 */
class UsageEvent private constructor(val action: EventAction, val category: EventCategory) {
    /**
     * Insertion-ordered, so event_data keys come out in the order they were first set; setting a
     * key again replaces its value but keeps its place.
     */
    val data = linkedMapOf<String, Any?>()

    operator fun set(key: CommonEventData, value: Any?) {
        data[key.name] = value
    }

    /** [immediately] is accepted for callers that flush at once; every event is sent right away. */
    fun submit(immediately: Boolean = false) {
        val body = buildJsonObject {
            put("event_action", action.name)
            put("event_category", category.name)
            putJsonObject("event_data") {
                // Numbers stay JSON numbers, other values become their string form, and null
                // becomes JSON null; for example, number_items = 3 gives 3, while success = true
                // gives "true".
                data.forEach { (key, value) ->
                    put(key, if (value is Number) JsonPrimitive(value) else JsonPrimitive(value?.toString()))
                }
            }
        }.toString()
        // Built on the caller's thread, so the usage URL is the one set at submit time.
        val request = Request.Builder()
            .url(FlipboardManager.instance.usageUrl)
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        sender.execute {
            try {
                // Neither the status nor the body is read; the response is only closed to release
                // the connection.
                FlapClient.httpClient.newCall(request).execute().close()
            } catch (e: IOException) {
                // A failed send is logged and dropped; it is never retried.
                Log.w("usage", "usage event not sent: ${action.name}", e)
            }
        }
    }

    /**
     * Constant names are sent exactly as written, so renaming one changes what the server
     * receives; the same is true of the category and data-key enums.
     */
    enum class EventAction { enter_bar, receive, interact, navigate, comment, social_card_view, social_likes, social_flips, show_hidden_comment, enter, exit }

    enum class EventCategory { search, item, social, user_comm }

    enum class CommonEventData {
        search_term, item_why, number_items, item_type, top_result_offered, nav_from, time_spent, success, type, item_id,
        section_id, top_result_selected, method, tap_count, target_id, accept
    }

    enum class ItemType { toxic_warning_dialog }

    enum class EventDataType { dialog }

    companion object {
        /**
         * One thread shared by every event, so sends never overlap and run in submit order.
         */
        private val sender = Executors.newSingleThreadExecutor()

        fun create(action: EventAction, category: EventCategory): UsageEvent = UsageEvent(action, category)
    }
}
