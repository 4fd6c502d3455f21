/*
 * Shows a vertical list of search suggestions, with recent searches read from preferences followed
 * by trending searches from FlipboardManager, each group led by a header row. The trending part is
 * built once at construction into suggestions. The recent part is rebuilt by loadSuggestions at
 * startup and again whenever the search bus emits CancelledEvent. The header of the recent group
 * offers a clear control that empties the stored history and removes those rows. Tapping a
 * suggestion passes its text and a "recent_search" or "trending_search" tag to onItemClick.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import common.PreferenceUtils
import flipboard.activities.FlipboardActivity
import flipboard.core.R
import flipboard.model.SuggestedSearchItem
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import json.JsonHelper
import rx.bind
import app.search.SearchAnalytics.SearchEvent

internal class SearchSuggestionsView(
    private val activity: FlipboardActivity,
    private val onItemClick: ((String, String) -> Unit)?
) {
    val recyclerView: RecyclerView = RecyclerView(activity)
    private val adapter = SuggestionAdapter()
    /**
     * Trending rows only, including their header; built once and reused by loadSuggestions and
     * clearHistory.
     */
    private val suggestions: MutableList<SuggestedSearchItem> = mutableListOf()

    init {
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // Blank entries are dropped, and if none remain, no trending header is added either.
        val trending = FlipboardManager.instance.trendingSearches.filter { it.isNotEmpty() }
        if (trending.isNotEmpty()) {
            suggestions.add(SuggestedSearchItem(activity.resources.getString(R.string.trending_searches), true, SuggestedSearchItem.TYPE_TRENDING))
            suggestions.addAll(trending.map { SuggestedSearchItem(it, false, SuggestedSearchItem.TYPE_TRENDING) })
        }
        loadSuggestions()
        // The subscription is bound to recyclerView, and only CancelledEvent triggers a reload of
        // the recent searches.
        SearchAnalytics.eventBus.toObservable()
            .bind(recyclerView)
            .filter { it is SearchEvent.CancelledEvent }
            .doOnNext {
                loadSuggestions()
            }.subscribe()
    }

    private fun loadSuggestions() {
        val newSuggestions = mutableListOf<SuggestedSearchItem>()
        // History is stored under RECENT_SEARCH_SUGGESTIONS as a JSON array of strings.
        val searchHistory = PreferenceUtils.getString(AppPreferences.get(), RECENT_SEARCH_SUGGESTIONS)
        // Null or blank history skips the recent group, so only trending rows are shown.
        if (!searchHistory.isNullOrBlank()) {
            val items: List<String> = JsonHelper.listFromJson(searchHistory, object : TypeToken<List<String>>() {})
            if (items.isNotEmpty()) {
                newSuggestions.add(SuggestedSearchItem(activity.resources.getString(R.string.recent_searches),
                    true,
                    SuggestedSearchItem.TYPE_RECENT))
                newSuggestions.addAll(items.map { SuggestedSearchItem(it, false, SuggestedSearchItem.TYPE_RECENT) })
            }
        }

        // Recent rows come first and trending rows after; for example, 2 recent and 3 trending
        // searches give a header, 2 rows, a header and 3 rows, which is 7 in all.
        newSuggestions.addAll(suggestions)
        // The list is replaced whole and redrawn with notifyDataSetChanged rather than per-row
        // updates.
        adapter.items = newSuggestions
        adapter.notifyDataSetChanged()
    }

    fun clearHistory() {
        FlipboardManager.instance.preferences.edit().putString(RECENT_SEARCH_SUGGESTIONS, "").apply()
        val oldItems = adapter.items
        // Recent rows start at position 0, so index + 1 counts them with their header; a header
        // plus 3 items gives index 3 and removes 4 rows. With no recent rows, index is -1 and the
        // removed range is empty.
        val index = oldItems.indexOfLast { it.type == SuggestedSearchItem.TYPE_RECENT }
        // Falls back to the trending-only list built in init.
        adapter.items = suggestions
        adapter.notifyItemRangeRemoved(0, index + 1)
        SearchAnalytics.logInteract(null, null, "clear_search_history")
    }

    private inner class SuggestionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * A flat list mixing header rows and suggestion rows; it is always replaced whole, never
         * edited in place.
         */
        var items: List<SuggestedSearchItem> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == VIEW_TYPE_ITEM) {
                SuggestionViewHolder(parent)
            } else {
                HeaderViewHolder(parent)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderViewHolder) {
                holder.bindTitle(items[position].itemText)
            } else if (holder is SuggestionViewHolder) {
                holder.bind(items[position])
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * isHeaderTitle picks the row type, and onCreateViewHolder treats anything other than
         * VIEW_TYPE_ITEM as a header.
         */
        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            return if (item.isHeaderTitle) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
        }

        private inner class HeaderViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_suggested_header, parent, false)) {
            private val titleView = itemView.findViewById<TextView>(R.id.search_suggested_header_title_text)
            private val clearView = itemView.findViewById<TextView>(R.id.search_suggested_header_clear_text)

            init {
                // Every header gets this listener, but bindTitle makes the clear text visible only
                // on the recent header.
                clearView.setOnClickListener {
                    clearHistory()
                }
            }

            fun bindTitle(title: String) {
                titleView.text = title
                // The recent header is recognised by comparing its text with the recent_searches
                // string, so any header with equal text also shows clear.
                clearView.visibility = if (title == activity.resources.getString(R.string.recent_searches)) View.VISIBLE else View.GONE
            }
        }

        private inner class SuggestionViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_suggested_item, parent, false)) {
            /**
             * Stays null until bind runs, and clicks are ignored while it is null.
             */
            private var type: String? = null
            private val textView: TextView = itemView.findViewById(R.id.search_suggested_item_text_view)

            init {
                itemView.setOnClickListener {
                    type?.let {
                        onItemClick?.invoke(textView.text.toString(), it)
                    }
                }
            }

            fun bind(suggestedSearchItem: SuggestedSearchItem) {
                textView.text = suggestedSearchItem.itemText
                // Any type other than TYPE_RECENT, including TYPE_TRENDING, is reported as
                // "trending_search".
                type = when (suggestedSearchItem.type) {
                    SuggestedSearchItem.TYPE_RECENT -> "recent_search"
                    else -> "trending_search"
                }
            }
        }
    }

    companion object {
        /**
         * Preference key that loadSuggestions reads and clearHistory overwrites.
         */
        const val RECENT_SEARCH_SUGGESTIONS = "recent_search_suggestions"
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1
    }
}
