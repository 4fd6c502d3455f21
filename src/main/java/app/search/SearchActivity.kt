/*
 * Runs the search screen, where one query box switches among three stacked lists. Typing sends a
 * type-ahead request whose answer is posted on SearchAnalytics' event bus, not handed to a view.
 * Submitting from the keyboard or a list's callback runs search, which saves the query to recent
 * searches, fills the results adapter with category rows and pages in story rows from a search
 * feed as the list reaches its end. Search, category and paging requests share one
 * CompositeDisposable, cleared on each new search and disposed in onDestroy; the type-ahead
 * request is held apart.
 */
package app.search

import android.content.SharedPreferences
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.search.SearchAnalytics.SearchEvent
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink
import com.google.gson.reflect.TypeToken
import common.FediverseServices
import common.PreferenceUtils
import extensions.applySchedulers
import feed.FeedItemWrapper
import flipboard.activities.FlipboardActivity
import flipboard.activities.ProfileActivity
import flipboard.core.R
import flipboard.model.FeedItemStream
import flipboard.model.SearchResultItem
import flipboard.model.SearchResultStream
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionMetadata
import flipboard.util.FlipLog
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import json.JsonHelper

/**
 * The search screen, the app's launcher: a query box over the recent and trending suggestions
 * (empty query), the type-ahead list (while typing) or a submitted search's results and stories.
 */
class SearchActivity : FlipboardActivity() {
    /**
     * Read afresh from the shared manager on each use, not cached.
     */
    private val api get() = FlipboardManager.instance.flipboardApi
    /**
     * clear() on this group disposes every pending search, category, more and page request, so a
     * late answer can't land in a list that has been replaced.
     */
    private val requests = CompositeDisposable()
    /**
     * Held apart from requests so each keystroke can cancel just the previous type-ahead call.
     */
    private var typeAheadRequest: Disposable? = null
    private lateinit var queryView: EditText
    private lateinit var suggestionsView: SearchSuggestionsView
    private lateinit var typeAheadView: TypeAheadView
    private lateinit var resultsView: RecyclerView
    private lateinit var adapter: SearchResultsAdapter
    /**
     * Mirrors the adapter's items and takes the list each adapter call returns; loadStories finds
     * the footer's index in it.
     */
    private var rows: List<SearchListItem> = emptyList()
    private var settingQuery = false
    private var query = ""
    /**
     * What the box held before search replaced it: typing "cat" and then picking the suggestion
     * "cats" gives userInput "cat" and query "cats".
     */
    private var userInput = ""
    /**
     * Uptime in ms when results appeared; openResult measures the time to a tap from it.
     */
    private var resultsShownAt = 0L
    /**
     * While null, loadStories returns at once, so it is set only after a search that found rows.
     */
    private var feedSection: Section? = null
    /**
     * Key of the next feed page; null asks for the first page.
     */
    private var feedPageKey: String? = null
    /**
     * False while a page is in flight or after a page without a key, so repeated end-of-list calls
     * send no duplicate request.
     */
    private var moreStories = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_screen)
        queryView = findViewById(R.id.search_query)!!
        // Suggestions and type-ahead lists both report a picked entry by calling search with its
        // text and a source tag.
        suggestionsView = SearchSuggestionsView(this, ::search)
        typeAheadView = TypeAheadView(this, ::search)
        // A null more-result key or null category makes the see-more callbacks do nothing;
        // seeMoreSocial pages a category in place just as seeMoreSearch does.
        adapter = SearchResultsAdapter(
            seeMoreSearch = { _, moreResult, position -> moreResult?.let { loadMore(it, position) } },
            seeMoreNavigate = { category -> category?.let { showCategory(it) } },
            seeMoreSocial = ::loadMore,
            onItemClicked = { position, item -> item?.let { openResult(position, it) } },
            onSocialMoreItemClicked = { service -> SearchAnalytics.logInteract(query, userInput, service) },
            reachEndOfList = ::loadStories,
        )
        resultsView = RecyclerView(this)
        resultsView.layoutManager = LinearLayoutManager(this)
        resultsView.adapter = adapter
        val content: FrameLayout = findViewById(R.id.search_content)!!
        // The three lists share one FrameLayout at full size; show() decides which is visible.
        for (list in listOf(suggestionsView.recyclerView, typeAheadView.recyclerView, resultsView)) {
            content.addView(list, MATCH_PARENT, MATCH_PARENT)
        }
        // Starts on suggestions, which match an empty query box.
        show(suggestionsView.recyclerView)
        queryView.doAfterTextChanged { if (!settingQuery) typeAhead(it.toString()) }
        // Any editor action, not only the search key, runs a search; returning true consumes the
        // event.
        queryView.setOnEditorActionListener { _, _, _ ->
            search(queryView.text.toString(), "keyboard_search")
            true
        }
        SearchAnalytics.logEnterBar()
    }

    override fun onDestroy() {
        // Disposes the lone type-ahead request and the group so pending answers are dropped with
        // the screen.
        typeAheadRequest?.dispose()
        requests.dispose()
        super.onDestroy()
    }

    /** Only one list shows: the suggestions, the type-ahead list or the results. */
    private fun show(list: RecyclerView) {
        for (each in listOf(suggestionsView.recyclerView, typeAheadView.recyclerView, resultsView)) {
            each.visibility = if (each == list) View.VISIBLE else View.GONE
        }
    }

    private fun typeAhead(text: String) {
        // Cancels the previous call first, so only the newest text's answer is posted; an emptied
        // box returns to suggestions and posts a cancel event.
        typeAheadRequest?.dispose()
        if (text.isEmpty()) {
            SearchAnalytics.eventBus.post(SearchEvent.CancelledEvent())
            show(suggestionsView.recyclerView)
            return
        }
        show(typeAheadView.recyclerView)
        // Asks for TYPE_AHEAD_COUNT (3) results, flattens every category's items into one list and
        // posts it with the text that produced it.
        typeAheadRequest = api.searchSectionsAggregate(text, TYPE_AHEAD_COUNT).applySchedulers().subscribe({ answer ->
            SearchAnalytics.eventBus.post(SearchEvent.ResultsEvent(answer.stream.flatMap { it.searchResultItems }, text))
        }, ::onError)
    }

    /** Runs a search for [text]; [type] tells where it came from (a suggestion, the keyboard). */
    private fun search(text: String, type: String) {
        // Blank text such as "  " is ignored without touching the box.
        if (text.isBlank()) return
        // Drops the pending type-ahead and every earlier search or page request so stale answers
        // can't fill the new rows.
        typeAheadRequest?.dispose()
        requests.clear()
        // Read before setText below replaces the box's text, so it keeps what the user typed.
        userInput = queryView.text.toString()
        query = text
        // settingQuery brackets setText so the text-change listener skips type-ahead for this
        // programmatic change.
        settingQuery = true
        queryView.setText(text)
        settingQuery = false
        saveRecentSearch(FlipboardManager.instance.preferences, text)
        show(resultsView)
        // A lone divider row stands for the list until the answer arrives.
        showRows(listOf(DividerItem()))
        // Stops paging the previous search's feed until this search finds rows.
        feedSection = null
        val start = SystemClock.elapsedRealtime()
        requests.add(api.searchSections(text, null).applySchedulers().subscribe({ answer ->
            val found = buildRows(answer)
            // buildRows gives a header even for a category with no items, so found is empty only
            // when no category came back; then a single LoadingItem shows.
            showRows(found.ifEmpty { listOf(LoadingItem()) })
            resultsShownAt = SystemClock.elapsedRealtime()
            // count totals items over all categories; success is 1 when any came back, so 0 items
            // gives both success arguments 0.
            val count = answer.stream.sumOf { it.searchResultItems.size }
            val success = if (count > 0) 1 else 0
            SearchAnalytics.logReceive(text, userInput, count, type, success, NAV_FROM, resultsShownAt - start, success)
            if (found.isNotEmpty()) {
                // The feed section is built from "search/" plus the query, e.g. "search/cats".
                feedSection = Section("search/$text", text, "search")
                feedPageKey = null
                // Paging opens with the first stories page right away, below the category rows.
                moreStories = true
                loadStories()
            }
        }, ::onError))
    }

    private fun showRows(newRows: List<SearchListItem>) {
        rows = newRows
        adapter.replaceItems(newRows)
    }

    /** Appends the fetching row, then puts the search feed's next page of stories in its place. */
    private fun loadStories() {
        val section = feedSection
        if (section == null || !moreStories) return
        // Cleared before the request so further end-of-list calls return early until this page
        // answers; a failed page leaves it false, so paging stops for this search.
        moreStories = false
        rows = adapter.appendItems(listOf(FooterItem()))
        // The response body is read as a string and parsed into FeedItemStream by JsonHelper.
        requests.add(api.updateFeedPage(section.remoteId, FEED_PAGE_SIZE, feedPageKey, false)
            .map { JsonHelper.fromJson(it.string(), FeedItemStream::class.java) }
            .applySchedulers()
            .subscribe({ page ->
                feedPageKey = page.pageKey
                // A page without a key is the last one.
                moreStories = page.pageKey != null
                val stories = page.items.map { SectionPostItem(section, FeedItemWrapper(it)) }
                // Stories go in at the last FooterItem's index in rows, and rows takes the list
                // the adapter returns.
                rows = adapter.insertItemsAt(stories, rows.indexOfLast { it is FooterItem })
            }, ::onError))
    }

    /** Puts a category's next results (and its next "more" row) in place of its "more" row. */
    private fun loadMore(moreResult: String, position: Int) {
        // moreResult goes to searchSections as the category argument, alongside the current query.
        requests.add(api.searchSections(query, moreResult).applySchedulers().subscribe({ answer ->
            rows = adapter.insertItemsAt(answer.stream.flatMap { categoryRows(it) }, position)
        }, ::onError))
    }

    /** Shows a category's full list in place of the results. */
    private fun showCategory(category: String) {
        // Cancels pending requests and feed paging, since the category's full list replaces the
        // results and has no stories below it.
        requests.clear()
        feedSection = null
        showRows(listOf(DividerItem()))
        requests.add(api.searchSections(query, category).applySchedulers().subscribe({ answer ->
            showRows(buildRows(answer))
        }, ::onError))
    }

    private fun openResult(position: Int, item: SearchResultItem) {
        startActivity(ProfileActivity.intent(this, item.toSection()))
        // Position 1 counts as the top result: buildRows puts the first category's header at row
        // 0, so row 1 is its first item.
        val topResult = if (position == 1) 1 else 0
        SearchAnalytics.logNavigate(query, userInput, position, item, topResult, NAV_FROM, SystemClock.elapsedRealtime() - resultsShownAt)
    }

    /**
     * Failures are only logged; the rows already shown stay.
     */
    private fun onError(error: Throwable) = log.d(error) { "search request failed" }

    companion object {
        private const val NAV_FROM = "main_search"
        private const val TYPE_AHEAD_COUNT = 3
        /**
         * Stories asked for per feed page.
         */
        private const val FEED_PAGE_SIZE = 5
        private val log = FlipLog.create("search", false)

        /** Each category's header (a separator above all but the first), then its rows. */
        internal fun buildRows(answer: SearchResultStream): List<SearchListItem> =
            answer.stream.flatMapIndexed { index, category ->
                listOf(SectionHeaderItem(category.categoryTitle, index > 0)) + categoryRows(category)
            }

        /** A category's results by feed type, then its "more" row and its "see all" row where it has them. */
        internal fun categoryRows(category: SearchResultStream.Category): List<SearchListItem> {
            // A topic gives TopResultItem, a magazine ResultItem and any other feed type
            // SearchResultRow.
            val rows = category.searchResultItems.mapTo(mutableListOf<SearchListItem>()) {
                when (it.feedType) {
                    SearchResultItem.FEED_TYPE_TOPIC -> TopResultItem(it)
                    SearchResultItem.FEED_TYPE_MAGAZINE -> ResultItem(it)
                    else -> SearchResultRow(it)
                }
            }
            category.moreResult?.let {
                // The fourth argument marks a social category: true when the category names a
                // service.
                rows += MoreResultsItem(category.category, category.categoryTitle, it, category.service != null, category.service)
            }
            // A category can carry both rows, the more row first and the see-all row after it.
            if (category.seeAll) rows += CategoryTitleItem(category.category, category.categoryTitle)
            return rows
        }

        /** Puts [query] first in the recent searches, where SearchSuggestionsView reads them, once. */
        internal fun saveRecentSearch(prefs: SharedPreferences, query: String) {
            val saved = PreferenceUtils.getString(prefs, SearchSuggestionsView.RECENT_SEARCH_SUGGESTIONS)
            // Recent searches are stored as a JSON string list; a missing or blank value starts an
            // empty list.
            val recent = if (saved.isNullOrBlank()) emptyList() else JsonHelper.listFromJson(saved, object : TypeToken<List<String>>() {})
            // Drops earlier copies and puts the query first, e.g. ["dogs", "cats"] plus "cats"
            // gives ["cats", "dogs"].
            val updated = listOf(query) + recent.filter { it != query }
            // apply() writes the preference asynchronously, without blocking the screen.
            prefs.edit().putString(SearchSuggestionsView.RECENT_SEARCH_SUGGESTIONS, JsonHelper.toJson(updated)).apply()
        }
    }
}

/** The section a result opens; its profile link carries what the profile header shows. */
private fun SearchResultItem.toSection(): Section {
    // The result's remoteid serves as both sectionId and remoteId, with link type "section" and a
    // blank type when feedType is null.
    val link = ValidSectionLink(
        remoteid, "section", feedType.orEmpty(), title,
        imageSet = ValidImage.create(imageURL), remoteId = remoteid, username = username, service = service,
        verifiedType = verifiedType, description = description,
    )
    // The last SectionMetadata argument is true when the result's service is among
    // FediverseServices' ids.
    return Section(remoteid, title, feedType, SectionMetadata(link, service in FediverseServices.serviceIds()))
}
