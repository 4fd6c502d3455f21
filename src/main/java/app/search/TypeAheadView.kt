/*
 * Shows type-ahead rows for the current search, with the typed query first and then the titles of
 * results received over the shared search bus. The subscription in init listens for ResultsEvent,
 * switches threads through applySchedulers and rebuilds the whole list with buildResults. Every
 * row uses the same layout and a tinted icon. Tapping a row passes its text and "typeahead_search"
 * to onItemClick.
 */
package app.search

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.getThemeColor
import extensions.applySchedulers
import extensions.colorFilter
import flipboard.activities.FlipboardActivity
import flipboard.core.R
import flipboard.gui.bindView
import flipboard.model.SearchResultItem
import rx.bind
import app.search.SearchAnalytics.SearchEvent
import java.util.Locale

internal class TypeAheadView(activity: FlipboardActivity, private val onItemClick: ((String, String) -> Unit)?) {
    val recyclerView: RecyclerView = RecyclerView(activity)
    private val adapter = TypeAheadAdapter()

    init {
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // The subscription is bound to recyclerView, and events other than ResultsEvent pass
        // through without effect.
        SearchAnalytics.eventBus.toObservable()
            .bind(recyclerView)
            .applySchedulers()
            .doOnNext { searchEvent ->
                if (searchEvent is SearchEvent.ResultsEvent) {
                    buildResults(searchEvent.searchResultItems, searchEvent.query)
                }
            }.subscribe()
    }

    private fun buildResults(results: List<SearchResultItem>, query: String) {
        val searchItems = mutableListOf<SuggestionTitleItem>()
        // The query row always comes first, even when no results arrive.
        searchItems.add(SuggestionTitleItem(query))
        // Drops results whose title equals the lower-cased query, so the query is not listed
        // twice; the title itself is not lower-cased, so typing "Cats" compares with "cats" and a
        // result titled "Cats" stays.
        val filtered = results.filter {
            it.title != query.lowercase(Locale.getDefault())
        }
        searchItems.addAll(filtered.map { SuggestionTitleItem(it.title) })
        // The list is replaced whole and redrawn with notifyDataSetChanged.
        adapter.items = searchItems
        adapter.notifyDataSetChanged()
    }

    private inner class TypeAheadAdapter : RecyclerView.Adapter<TypeAheadAdapter.TypeAheadViewHolder>() {
        var items: List<SuggestionTitleItem> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeAheadViewHolder {
            return TypeAheadViewHolder(parent)
        }

        override fun onBindViewHolder(holder: TypeAheadViewHolder, position: Int) {
            holder.bindTitle(items[position].title)
        }

        override fun getItemCount(): Int = items.size

        inner class TypeAheadViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_auto_suggest, parent, false)) {

            val itemTextView: TextView by bindView(R.id.search_auto_suggest_text)
            val imageView: ImageView by bindView(R.id.search_auto_suggest_icon)

            init {
                val context = itemView.context
                // The icon tint comes from the theme's buttonReducedContrast attribute and is set
                // once per holder.
                imageView.setColorFilter(colorFilter(context.getThemeColor(R.attr.buttonReducedContrast)))
                itemView.setOnClickListener {
                    // Reads the text from the view at click time, so the click reports whatever
                    // bindTitle set last.
                    onItemClick?.invoke(itemTextView.text.toString(), "typeahead_search")
                }
            }

            fun bindTitle(title: String) {
                itemTextView.text = title
            }
        }
    }
}
