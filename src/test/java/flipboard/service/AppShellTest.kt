/*
 * Checks the app's shared networking and usage reporting against a FlapStubServer, signed in as
 * user 1001 when the test instance is built. One test calls flipboardApi and confirms that the
 * like reached the server under that user and that the answer parsed as a success. The other
 * submits a usage event and reads it back from the server's usage list.
 */
package flipboard.service

import flipboard.toolbox.usage.UsageEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.FlapStubServer
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    /**
     * Signing in inside the property initializer means it runs before every test, because each
     * test gets a new instance.
     */
    private val server = FlapStubServer().start().also { it.signIn(FlipboardManager.instance.preferences, "1001") }

    @After
    fun stop() = server.stop()

    @Test
    fun apiCallCarriesTheSignedInUserIdAndParsesTheAnswer() {
        // blockingFirst waits for the observable's first result.
        val result = FlipboardManager.instance.flipboardApi.likeItem("flipboard-item-1").blockingFirst()
        assertTrue(result.success)
        val likes = server.list("likes", server.list("items").first { it["id"] == "flipboard-item-1" })
        assertTrue(likes.any { it["userid"] == "1001" })
    }

    @Test
    fun submittedUsageEventReachesTheUsageUrl() {
        val event = UsageEvent.create(UsageEvent.EventAction.interact, UsageEvent.EventCategory.search)
        event[UsageEvent.CommonEventData.search_term] = "cats"
        event[UsageEvent.CommonEventData.number_items] = 3
        event.submit()
        // submit does not deliver at once, so waitFor runs the main looper until the server has
        // received the event.
        waitFor { server.usageEvents.isNotEmpty() }
        val received = server.usageEvents.single()
        assertEquals("interact", received["event_action"])
        assertEquals("search", received["event_category"])
        // The server's Gson reads whole JSON numbers as Long, so 3 comes back as 3L.
        assertEquals(mapOf("search_term" to "cats", "number_items" to 3L), received["event_data"])
    }
}
