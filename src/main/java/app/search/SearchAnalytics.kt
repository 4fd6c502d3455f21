/*
 * Builds usage events in the search category and submits them, with one method each for entering
 * the bar, receiving results, interacting and navigating. Each method creates its event, copies
 * its arguments into the event's fields and submits it as the last step. The object also holds a
 * shared RxBus of SearchEvent values. In this package, TypeAheadView reacts to ResultsEvent on
 * that bus and SearchSuggestionsView reacts to CancelledEvent.
 */
package app.search

import flipboard.model.SearchResultItem
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import rx.RxBus

object SearchAnalytics {
    /**
     * Single bus for the whole process; its subscribers bind their subscriptions to a
     * RecyclerView.
     */
    val eventBus = RxBus<SearchEvent>()
    /**
     * Maps the three SearchResultItem feed types to lower-case labels; get on any other key
     * returns null.
     */
    val typeLabels = hashMapOf(
        SearchResultItem.FEED_TYPE_TOPIC to "topic",
        SearchResultItem.FEED_TYPE_PROFILE to "profile",
        SearchResultItem.FEED_TYPE_MAGAZINE to "magazine"
    )

    sealed class SearchEvent {
        class ShownEvent : SearchEvent()
        class CancelledEvent : SearchEvent()
        // Carries the results together with the query that produced them; TypeAheadView rebuilds
        // its rows from both.
        class ResultsEvent(val searchResultItems: List<SearchResultItem>, val query: String) : SearchEvent()
    }

    fun logEnterBar() {
        val event = UsageEvent.create(UsageEvent.EventAction.enter_bar, UsageEvent.EventCategory.search)
        event.submit()
    }

    /**
     * Every argument is stored as given; userInput goes into item_why, and success and
     * topResultOffered are passed as plain Int values.
     */
    fun logReceive(
        searchTerm: String,
        userInput: String,
        numberItems: Int,
        searchType: String,
        topResultOffered: Int,
        navFrom: String,
        timeSpent: Long,
        success: Int
    ) {
        val event = UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search)
        event[CommonEventData.search_term] = searchTerm
        event[CommonEventData.item_why] = userInput
        event[CommonEventData.number_items] = numberItems
        event[CommonEventData.item_type] = searchType
        event[CommonEventData.top_result_offered] = topResultOffered
        event[CommonEventData.nav_from] = navFrom
        event[CommonEventData.time_spent] = timeSpent
        event[CommonEventData.success] = success
        event.submit()
    }

    /**
     * Both texts may be null, as in clearHistory, which logs "clear_search_history" with no term.
     */
    fun logInteract(searchTerm: String?, userInput: String?, type: String) {
        val event = UsageEvent.create(UsageEvent.EventAction.interact, UsageEvent.EventCategory.search)
        event[CommonEventData.search_term] = searchTerm
        event[CommonEventData.item_why] = userInput
        event[CommonEventData.type] = type
        event.submit()
    }

    /**
     * type and section_id come from the item itself, while itemId and the other fields come from
     * the caller.
     */
    fun logNavigate(searchTerm: String, userInput: String, itemId: Int, item: SearchResultItem, topResultSelected: Int, navFrom: String, timeSpent: Long) {
        val event = UsageEvent.create(UsageEvent.EventAction.navigate, UsageEvent.EventCategory.search)
        event[CommonEventData.search_term] = searchTerm
        event[CommonEventData.item_why] = userInput
        event[CommonEventData.type] = item.feedType
        event[CommonEventData.item_id] = itemId
        event[CommonEventData.section_id] = item.remoteid
        event[CommonEventData.top_result_selected] = topResultSelected
        event[CommonEventData.nav_from] = navFrom
        event[CommonEventData.time_spent] = timeSpent
        event.submit()
    }
}
