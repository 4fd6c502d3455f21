/*
 * Exercises SearchActivity end to end against FlapStubServer, signed in as 1001 with trending
 * searches stored. The content frame holds three lists: suggestions at child 0, type-ahead at
 * child 1, and results at child 2. Result rows are checked by view type: 8 is the only row right
 * after a submit, 9 marks stories, a 10 row is inserted before each page of stories, and a single
 * 6 row follows a query with no matches.
 */
package app.search

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.ProfileActivity
import flipboard.core.R
import flipboard.service.FlipboardManager
import flipboard.service.Section
import java.time.Duration
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.FlapStubServer
import stubs.server.putTrendingSearches
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    private val prefs = FlipboardManager.instance.preferences
    private val server = FlapStubServer().start().also { it.signIn(prefs, "1001"); it.putTrendingSearches(prefs) }
    private val controller by lazy { Robolectric.buildActivity(SearchActivity::class.java).setup() }
    private val activity get() = controller.get()
    private val lists get() = activity.findViewById<FrameLayout>(R.id.search_content)!!
    private val suggestions get() = lists.getChildAt(0) as RecyclerView
    private val typeAhead get() = lists.getChildAt(1) as RecyclerView
    private val results get() = lists.getChildAt(2) as RecyclerView
    private val query get() = activity.findViewById<EditText>(R.id.search_query)!!

    @After
    fun stop() {
        controller.destroy()
        server.stop()
    }

    /**
     * Collects the texts of visible TextViews depth-first; an invisible parent hides its whole
     * subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lets the list's animations end. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Lists the view type of every adapter row in order, whether or not the row is laid out.
     */
    private fun types() = results.adapter!!.let { adapter -> (0 until adapter.itemCount).map { adapter.getItemViewType(it) } }

    private fun submit(text: String) {
        query.setText(text)
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun click(list: RecyclerView, position: Int) {
        // Scrolls first, because findViewHolderForAdapterPosition returns null for rows that are
        // not laid out.
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Makes the topics' "more" row bring two rows, so the rows below it move down one. */
    private fun addAFourthSpaceTopic() =
        server.list("items", server.list("searchCategories")[0]).add(mutableMapOf("remoteid" to "topic/space-race", "title" to "Space Race", "feedType" to "topic"))

    private fun searchSpace() {
        submit("space")
        // The search counts as done once a story row of type 9 appears.
        waitFor { 9 in types() }
    }

    @Test
    fun openingShowsRecentThenTrendingSearchesAndClearEmptiesTheHistory() {
        // Recent searches are stored in prefs as a JSON array and listed above the trending ones,
        // with Clear in the header row.
        prefs.edit().putString(SearchSuggestionsView.RECENT_SEARCH_SUGGESTIONS, """["moon","trains"]""").commit()
        assertEquals(listOf("Recent searches", "Clear", "moon", "trains", "Trending searches", "space", "cooking"), texts(suggestions))

        // Clear stores an empty string rather than removing the key, and the recent section
        // disappears once the animation settles.
        suggestions.getChildAt(0).findViewById<View>(R.id.search_suggested_header_clear_text)!!.performClick()
        settle()
        assertEquals(listOf("Trending searches", "space", "cooking"), texts(suggestions))
        assertEquals("", prefs.getString(SearchSuggestionsView.RECENT_SEARCH_SUGGESTIONS, null))

        // After clearing, row 2 is the second trending search, cooking. Tapping it fills the
        // query, runs the search and hides the suggestions.
        click(suggestions, 2)
        assertEquals("cooking", query.text.toString())
        waitFor { 5 in types() }
        assertEquals(View.GONE, suggestions.visibility)
    }

    @Test
    fun typingListsTheTypeAheadResultsAndClearingBringsBackTheSuggestions() {
        val events = mutableListOf<SearchAnalytics.SearchEvent>()
        // Collects every SearchAnalytics event until the subscription is disposed at the end.
        val subscription = SearchAnalytics.eventBus.toObservable().subscribe { events += it }
        query.setText("spa")
        waitFor { typeAhead.childCount > 1 }
        // Typing posts exactly one ResultsEvent, for spa, and the typed text leads the type-ahead
        // list.
        val posted = events.single() as SearchAnalytics.SearchEvent.ResultsEvent
        assertEquals("spa", posted.query)
        assertEquals(listOf("Space", "Spaceflight"), posted.searchResultItems.take(2).map { it.title })
        assertEquals(listOf("spa", "Space", "Spaceflight"), texts(typeAhead).take(3))

        // Tapping Space searches for it and records it as a recent search; emptying the query then
        // posts a CancelledEvent and shows the suggestions again.
        click(typeAhead, 1)
        waitFor { 9 in types() }
        query.setText("")
        assertTrue(events.last() is SearchAnalytics.SearchEvent.CancelledEvent)
        settle()
        assertEquals(listOf("Recent searches", "Clear", "Space", "Trending searches", "space", "cooking"), texts(suggestions))
        subscription.dispose()
    }

    @Test
    fun submittingShowsTheSpinnerThenEachCategoryThenPagesOfStories() {
        val inserted = mutableListOf<Int>()
        // Records each row's view type at the moment it is inserted, so rows that are later
        // removed still show up.
        results.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) {
                (start until start + count).mapTo(inserted) { results.adapter!!.getItemViewType(it) }
            }
        })
        submit("space")
        assertEquals(listOf(8), types())
        waitFor { types().count { it == 9 } == 5 }
        assertEquals(listOf(5, 0, 0, 3, 5, 1, 1, 4, 5, 2, 5, 2, 2, 3) + List(5) { 9 }, types())

        // Scrolling to the last row loads a second page of two stories. A type 10 row precedes
        // each page, as it did the first, and the final count of 14 + 7 shows those rows are
        // removed again.
        results.scrollToPosition(types().size - 1)
        waitFor { types().count { it == 9 } == 7 }
        assertEquals(listOf(10) + List(5) { 9 } + 10 + List(2) { 9 }, inserted)
        assertEquals(14 + 7, types().size)

        submit("zzz")
        // A query with no matches leaves a single type 6 row. History stores the newest query
        // first, so zzz comes before space.
        waitFor { types() == listOf(6) }
        assertEquals("""["zzz","space"]""", prefs.getString(SearchSuggestionsView.RECENT_SEARCH_SUGGESTIONS, null))
    }

    @Test
    fun tappingAResultOpensItsProfileAndAStoryOpensItsPage() {
        searchSpace()
        // Row 11 is a type 2 result, and its Section reaches ProfileActivity as JSON in
        // EXTRA_SECTION. Row 14 is the first story.
        click(results, 11)
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        val section = Json.decodeFromString(Section.serializer(), profile.getStringExtra(ProfileActivity.EXTRA_SECTION)!!)
        assertEquals(listOf("activity/stella", "Stella Vega", "activity"), listOf(section.remoteId, section.title, section.feedType))
        assertEquals("stella@orbit.social", section.sectionMetadata.profileSectionLink!!.username)
        assertTrue(section.sectionMetadata.isProfileFederated)

        click(results, 14)
        val story = shadowOf(activity).nextStartedActivity
        // A story opens its link with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, story.action)
        assertEquals("https://news.example/arm", story.dataString)
    }

    @Test
    fun moreRowsPutTheNextResultsInPlaceAndSeeAllShowsTheWholeCategory() {
        addAFourthSpaceTopic()
        searchSpace()
        results.scrollToPosition(13)
        waitFor { results.findViewHolderForAdapterPosition(13) != null }
        // Row 3 is the topics' type 3 row. With a fourth topic it is replaced by two topic rows,
        // giving 5, 0, 0, 0, 0, 5, and every row below moves down by one.
        click(results, 3)
        waitFor { types().take(6) == listOf(5, 0, 0, 0, 0, 5) }

        // The type 3 row that was at 13 is now at 14. Tapping it puts a type 2 row in its place
        // and sends an interact usage event of type activity.
        click(results, 14)
        waitFor { types()[14] == 2 }
        waitFor { server.usageEvents.any { it["event_action"] == "interact" && (it["event_data"] as Map<*, *>)["type"] == "activity" } }

        // Row 8 is the type 4 row that was at 7; tapping it leaves only 5, 1, 1, 1.
        click(results, 8)
        waitFor { types() == listOf(5, 1, 1, 1) }
    }

    @Test
    fun searchAnalyticsEventsReachTheUsageServer() {
        addAFourthSpaceTopic()
        searchSpace()
        results.scrollToPosition(9)
        waitFor { results.findViewHolderForAdapterPosition(9) != null }
        click(results, 3)
        waitFor { types().take(6) == listOf(5, 0, 0, 0, 0, 5) }
        // After the shift, row 10 is the type 2 row that was at 9, and tapping it sends the
        // navigate event with item_id 10.
        click(results, 10)
        query.setText("")
        settle()
        suggestions.getChildAt(0).findViewById<View>(R.id.search_suggested_header_clear_text)!!.performClick()
        // Expects four events in order: entering the bar, receiving results (7 items, success 1),
        // navigating, and the clear-history interaction. The numbers arrive as Long.
        waitFor { server.usageEvents.size == 4 }
        assertEquals(listOf("enter_bar", "receive", "navigate", "interact"), server.usageEvents.map { it["event_action"] })
        val (_, receive, navigate, interact) = server.usageEvents.map { it["event_data"] as Map<*, *> }
        assertEquals(listOf("space", 7L, 1L), listOf(receive["search_term"], receive["number_items"], receive["success"]))
        assertEquals(listOf("flipboard/user/1001", "profile", 10L), listOf(navigate["section_id"], navigate["type"], navigate["item_id"]))
        assertEquals("clear_search_history", interact["type"])
    }
}
