/*
 * Drives a RecyclerView of mixed search rows: each SearchListItem reports an integer type through
 * getType(), onCreateViewHolder maps that code to a holder class, and onBindViewHolder casts the
 * item to the model that holder expects. The row list lives in one field, which replaceItems swaps
 * wholesale, appendItems extends and insertItemsAt splices, each followed by the matching
 * RecyclerView notification. Clickable holders keep the model from their last bind and hand it,
 * with their current adapter position, back through the constructor callbacks, while story rows
 * open their item directly. Binding the last row when it is a story row posts reachEndOfList,
 * which the caller can use to load the next page.
 */
package app.search

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import common.FediverseServices
import common.ViewTransitions

import com.flipboard.data.models.ValidImage

import flipboard.core.R
import flipboard.gui.BadgeIconView
import flipboard.gui.FLBusyView
import flipboard.gui.FLMediaView
import flipboard.gui.TopicTagView
import flipboard.gui.UsernameTextView
import flipboard.gui.section.AttributionText
import flipboard.gui.section.ItemOpener
import flipboard.model.FeedItem
import flipboard.model.SearchResultItem
import flipboard.service.Section
import flipboard.util.ImageRequests

import feed.FeedItemWrapper

import java.util.Locale

import util.ContextColors
import util.StringFormatter

import extensions.ViewUtils

/**
 * Holds no navigation or loading logic of its own: every action a row can trigger goes out through
 * one of these six callbacks, and the Int they pass is the clicked row's bindingAdapterPosition.
 */
internal class SearchResultsAdapter(
    
    private val seeMoreSearch: (String, String?, Int) -> Unit,
    
    private val seeMoreNavigate: (String?) -> Unit,
    
    private val seeMoreSocial: (String, Int) -> Unit,
    
    private val onItemClicked: (Int, SearchResultItem?) -> Unit,
    
    private val onSocialMoreItemClicked: (String) -> Unit,
    
    private val reachEndOfList: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until a mutator runs; appendItems and insertItemsAt build
     * a fresh list each time, and replaceItems stores the given list as is.
     */
    private var items: List<SearchListItem> = emptyList()

    /**
     * Each cast relies on getType() and onCreateViewHolder agreeing: an item whose code picks a
     * holder of a different model throws ClassCastException here. Loading, fetching and no-results
     * holders have no bind, so they match no branch and nothing happens.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val searchListItem: SearchListItem = items[position]
        when (holder) {
            is HeaderViewHolder -> holder.bind(searchListItem as SectionHeaderItem)
            is MoreViewHolder -> holder.bind(searchListItem as MoreResultsItem)
            is MoreNavigateViewHolder -> holder.bind(searchListItem as CategoryTitleItem)
            is TopicTagViewHolder -> holder.bind(searchListItem as TopResultItem)
            is MagazineViewHolder -> holder.bind(searchListItem as ResultItem)
            is StoryViewHolder -> holder.bind(searchListItem as SectionPostItem, position)
            is GeneralViewHolder -> holder.bind(searchListItem as SearchResultRow)
        }
    }

    /**
     * Codes 2 and 7 and any other unlisted value fall through to GeneralViewHolder, so an item
     * returning them must be a SearchResultRow or the cast in onBindViewHolder fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> TopicTagViewHolder(parent)
            1 -> MagazineViewHolder(parent)
            3 -> MoreViewHolder(parent)
            4 -> MoreNavigateViewHolder(parent)
            5 -> HeaderViewHolder(parent)
            6 -> NoResultsViewHolder(parent)
            8 -> LoadingViewHolder(parent)
            9 -> StoryViewHolder(parent)
            10 -> FetchingViewHolder(parent)
            else -> GeneralViewHolder(parent)
        }
    }

    /**
     * The returned code must be one of those handled in onCreateViewHolder, or else a
     * SearchResultRow's code.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].getType()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    
    /**
     * Example: with 5 rows and 3 added, the new list holds 8 and RecyclerView is told 3 rows were
     * inserted from index 5. An empty list still produces a notification with a count of 0. The
     * combined list is returned to the caller.
     */
    fun appendItems(addedItems: List<SearchListItem>): List<SearchListItem> {
        val oldSize = itemCount
        val mutableItems = mutableListOf<SearchListItem>()
        mutableItems.addAll(items)
        mutableItems.addAll(addedItems)
        items = mutableItems
        notifyItemRangeInserted(oldSize, addedItems.size)
        return items
    }

    // Replaces the row at [position] with [moreItems].
    fun insertItemsAt(moreItems: List<SearchListItem>, position: Int): List<SearchListItem> {
        // Example: rows [A,B,C,D], position 1, moreItems [X,Y] gives take(1)=[A], then [X,Y], then
        // takeLast(4-2)=[C,D], so [A,X,Y,C,D]. itemCount still reads the old size here because
        // items is reassigned only afterwards. A position at or past the end makes the takeLast
        // count negative, which throws IllegalArgumentException.
        val mutableItems = mutableListOf<SearchListItem>()
        mutableItems.addAll(items.take(position))
        mutableItems.addAll(moreItems)
        mutableItems.addAll(items.takeLast(itemCount - (position + 1)))
        items = mutableItems
        // The removal is announced first so that the inserted range is indexed against the list
        // after B's slot is gone.
        notifyItemRemoved(position)
        notifyItemRangeInserted(position, moreItems.size)
        return items
    }

    /**
     * Rebinds every visible row with no item animations, because nothing is known about which rows
     * changed.
     */
    fun replaceItems(resultItems: List<SearchListItem>) {
        items = resultItems
        notifyDataSetChanged()
    }

    /**
     * Used for both social and category "see more" rows; the isSocialResult flag of the bound item
     * picks the callback and the title format.
     */
    private inner class MoreViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.search_result_more_item, parent, false)
    ) {
        /**
         * Null until the first bind, so a click that lands before any bind does nothing.
         */
        private var moreItem: MoreResultsItem? = null
        private val moreText: TextView = itemView.findViewById(R.id.search_result_more_item_text)

        init {
            // Registered once per holder; the lambda reads moreItem at click time, so a recycled
            // holder always acts on its latest bind.
            itemView.setOnClickListener { v -> invokeMoreClick(this, this@SearchResultsAdapter, v) }
        }

        private fun invokeMoreClick(holder: MoreViewHolder, adapter: SearchResultsAdapter, v: View) {
            val moreResult = holder.moreItem
            if (moreResult != null) {
                if (moreResult.isSocialResult) {
                    // The row's place now, as rows above it may have been added since its bind.
                    // `onSocialMoreItemClicked` fires only after `seeMoreSocial`, and only when the
                    // item names a service.
                    adapter.seeMoreSocial.invoke(moreResult.moreResult, holder.bindingAdapterPosition)
                    val serviceType = moreResult.service
                    if (serviceType != null) {
                        adapter.onSocialMoreItemClicked.invoke(serviceType)
                    }
                } else {
                    // Non-social rows forward the category, the more-result value and the row's
                    // current position, and never call onSocialMoreItemClicked.
                    adapter.seeMoreSearch.invoke(moreResult.category, moreResult.moreResult, holder.bindingAdapterPosition)
                }
            }
        }

        fun bind(moreItem: MoreResultsItem) {
            this.moreItem = moreItem
            // Social titles are shown as given; other titles are placed into the
            // see_all_search_results format string.
            moreText.text = if (moreItem.isSocialResult) {
                moreItem.title
            } else {
                StringFormatter.format(
                    itemView.context.resources.getString(R.string.see_all_search_results),
                    moreItem.title
                )
            }
        }
    }

    /**
     * Inflates the same layout as MoreViewHolder but forwards only the category, with no position.
     */
    private inner class MoreNavigateViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.search_result_more_item, parent, false)
    ) {
        private var moreItem: CategoryTitleItem? = null
        private val moreText: TextView = itemView.findViewById(R.id.search_result_more_item_text)

        init {
            itemView.setOnClickListener { v -> invokeNavigateClick(this, this@SearchResultsAdapter, v) }
        }

        private fun invokeNavigateClick(holder: MoreNavigateViewHolder, adapter: SearchResultsAdapter, v: View) {
            val moreResult = holder.moreItem
            if (moreResult != null) {
                // The category may be null, since seeMoreNavigate accepts a nullable String.
                adapter.seeMoreNavigate.invoke(moreResult.category)
            }
        }

        fun bind(moreItem: CategoryTitleItem) {
            this.moreItem = moreItem
            moreText.text = StringFormatter.format(
                itemView.context.resources.getString(R.string.see_all_search_results),
                moreItem.title
            )
        }
    }

    /**
     * Nested without inner because it needs no adapter callback; it only shows text.
     */
    private class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.search_result_header_item, parent, false)
    ) {
        private val titleText: TextView = itemView.findViewById(R.id.search_result_header_title)
        private val verticalMarginSpace: View = itemView.findViewById(R.id.search_result_header_separator)

        fun bind(headerItem: SectionHeaderItem) {
            // Upper-cases with the device's default locale, so the casing rules can differ between
            // locales.
            titleText.text = headerItem.title.uppercase(Locale.getDefault())
            // GONE rather than INVISIBLE, so a hidden separator takes up no space in the header.
            verticalMarginSpace.visibility = if (headerItem.showSeparator) View.VISIBLE else View.GONE
        }
    }

    /**
     * Has no bind, so the spinner is tinted and shown once, when the holder is created.
     */
    private class LoadingViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.search_result_loading_view, parent, false)
    ) {
        init {
            val loadingSpinner: FLBusyView = itemView.findViewById(R.id.search_result_loading_spinner)
            val spinnerColorFilter = ContextColors.colorFilter(parent.context, R.color.brand_red)
            val progressDrawable: Drawable = loadingSpinner.indeterminateDrawable
            // The filter is set on this spinner's indeterminate drawable, and so it lasts for the
            // holder's lifetime.
            progressDrawable.colorFilter = spinnerColorFilter
            loadingSpinner.visibility = View.VISIBLE
        }
    }

    /**
     * A static row with no bind and no click handling; only its layout is shown.
     */
    private class FetchingViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.search_result_fetching_item, parent, false)
    )

    /**
     * Also static: onBindViewHolder has no branch for it, so it shows only its inflated layout.
     */
    private class NoResultsViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.search_result_no_results_item, parent, false)
    )

    /**
     * Declared inner so the click handler can reach the adapter's onItemClicked callback.
     */
    private inner class TopicTagViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.search_result_topic_item, parent, false)
    ) {
        private var item: SearchResultItem? = null
        private val topicTag: TopicTagView = itemView.findViewById(R.id.search_result_topic_tag)

        init {
            itemView.setOnClickListener { v -> invokeTopicClick(this, this@SearchResultsAdapter, v) }
        }

        private fun invokeTopicClick(holder: TopicTagViewHolder, adapter: SearchResultsAdapter, v: View) {
            val topicItem = holder.item
            if (topicItem != null) {
                // bindingAdapterPosition is read at click time, so it reflects rows inserted or
                // removed since the bind; RecyclerView reports NO_POSITION if the row has been
                // detached from the adapter.
                adapter.onItemClicked.invoke(holder.bindingAdapterPosition, topicItem)
            }
        }

        fun bind(topicTagItem: TopResultItem) {
            val searchResultItem = topicTagItem.searchResultItem
            item = searchResultItem
            topicTag.setTopicText(searchResultItem.title)
        }
    }

    private inner class MagazineViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.search_result_magazine_item, parent, false)
    ) {
        private var item: SearchResultItem? = null
        private val imageView: FLMediaView = itemView.findViewById(R.id.search_result_magazine_image_view)
        private val titleText: TextView = itemView.findViewById(R.id.search_result_magazine_title_text)
        private val magazineAuthor: TextView = itemView.findViewById(R.id.search_result_magazine_author_text)
        private val metricsText: TextView = itemView.findViewById(R.id.search_result_magazine_metrics_text)

        init {
            itemView.setOnClickListener { v -> invokeItemClick(this, this@SearchResultsAdapter, v) }
        }

        private fun invokeItemClick(holder: MagazineViewHolder, adapter: SearchResultsAdapter, v: View) {
            val magazineItem = holder.item
            if (magazineItem != null) {
                adapter.onItemClicked.invoke(holder.bindingAdapterPosition, magazineItem)
            }
        }

        /**
         * The placeholder is shown until the image loads, which also covers a row whose image URL
         * is missing.
         */
        fun bind(magazineItem: ResultItem) {
            val searchResultItem = magazineItem.searchResultItem
            item = searchResultItem
            ImageRequests.with(itemView.context)
                .placeholder(R.drawable.light_gray_box)
                .load(searchResultItem.imageURL)
                .into(imageView)
            titleText.text = searchResultItem.title
            var author: String? = searchResultItem.magazineAuthor
            // An empty author string is turned into null, so it is handled like a missing author
            // and no byline is formatted. For example, "" gives an authorText of null.
            if (author != null && author.length <= 0) {
                author = null
            }
            val authorText = if (author != null) {
                StringFormatter.format(itemView.context.getString(R.string.toc_magazine_byline), author)
            } else {
                null
            }
            ViewUtils.setTextOrGone(magazineAuthor, authorText)
            ViewUtils.setTextOrGone(metricsText, searchResultItem.metricsDisplay)
        }
    }

    private inner class GeneralViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.search_result_general_item, parent, false)
    ) {
        private var item: SearchResultRow? = null
        private val imageView: FLMediaView = itemView.findViewById(R.id.search_result_general_image_view)
        private val badgeView: BadgeIconView = itemView.findViewById(R.id.search_result_general_avatar_badge)
        private val titleText: UsernameTextView = itemView.findViewById(R.id.search_result_general_title_text)
        private val titleSuffixView: TextView = itemView.findViewById(R.id.search_result_general_title_suffix_text)
        private val descriptionText: TextView = itemView.findViewById(R.id.search_result_general_subtitle_text)

        init {
            itemView.setOnClickListener { v -> invokeItemClick(this, this@SearchResultsAdapter, v) }
        }

        private fun invokeItemClick(holder: GeneralViewHolder, adapter: SearchResultsAdapter, v: View) {
            val generalResult = holder.item
            if (generalResult != null) {
                adapter.onItemClicked.invoke(holder.bindingAdapterPosition, generalResult.searchResultItem)
            }
        }

        /**
         * The holder keeps the whole row, but a click passes on only its searchResultItem.
         */
        fun bind(generalItem: SearchResultRow) {
            item = generalItem
            val searchResultItem = generalItem.searchResultItem
            // The size is set again on every bind because holders are recycled between favicon and
            // full-size rows; if it were skipped, a recycled holder would keep the previous row's
            // dimensions.
            val imageSizeRes = if (searchResultItem.isFavicon) R.dimen.small_icon_size else R.dimen.search_result_item_image_size
            val imageSize = itemView.context.resources.getDimensionPixelSize(imageSizeRes)
            val layoutParams = imageView.layoutParams
            layoutParams.width = imageSize
            layoutParams.height = imageSize
            imageView.layoutParams = layoutParams
            // Rows with a URL load a circle-cropped image over the profile placeholder; rows
            // without one get the placeholder set directly, which also replaces a recycled
            // holder's old image.
            if (searchResultItem.imageURL != null) {
                ImageRequests.with(itemView.context)
                    .circleCrop()
                    .placeholder(R.drawable.icon_profile_down)
                    .load(searchResultItem.imageURL)
                    .into(imageView)
            } else {
                imageView.setImageResource(R.drawable.icon_profile_down)
            }
            val serviceName = searchResultItem.service
            // The badge appears only for service ids listed by FediverseServices. Every other
            // service hides it again, so a recycled holder does not keep a stale badge.
            if (FediverseServices.serviceIds().contains(serviceName)) {
                badgeView.setImageResource(R.drawable.ic_service_fediverse)
                badgeView.setColor(ViewUtils.getColorCompat(itemView.context, R.color.white))
                badgeView.visibility = View.VISIBLE
            } else {
                badgeView.visibility = View.GONE
            }
            titleText.text = searchResultItem.title
            titleText.setVerifiedType(searchResultItem.verifiedType)
            ViewUtils.setTextOrGone(titleSuffixView, searchResultItem.titleSuffix)
            ViewUtils.setTextOrGone(descriptionText, searchResultItem.description)
        }
    }

    /**
     * Opens its story through ItemOpener rather than through the adapter's onItemClicked callback.
     */
    private inner class StoryViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.search_result_story_item, parent, false)
    ) {
        private var feedItem: FeedItemWrapper<FeedItem>? = null
        private var section: Section? = null
        private val imageView: FLMediaView = itemView.findViewById(R.id.search_result_story_image_view)
        private val titleText: TextView = itemView.findViewById(R.id.search_result_story_title_text)
        private val attributionText: TextView = itemView.findViewById(R.id.search_result_story_attribution_text)

        init {
            itemView.setOnClickListener { v -> openStory(this, v) }
        }

        /**
         * Does nothing until bind has stored both the wrapped feed item and its section.
         */
        private fun openStory(holder: StoryViewHolder, v: View?) {
            val feedItem = holder.feedItem
            val section = holder.section
            if (feedItem != null && section != null) {
                // Opens with no animation and tags the navigation source as main_search; the row's
                // view is passed as the transition origin.
                ItemOpener.openItem(
                    feedItem,
                    section,
                    transition = ViewTransitions.fromView(holder.itemView),
                    animate = false,
                    view = holder.itemView,
                    navFrom = "main_search"
                )
            }
        }

        fun bind(storyItem: SectionPostItem, position: Int) {
            // The section is stored before feedItem because both are read by AttributionText.build
            // below, and a click needs both of them.
            section = storyItem.section
            val item = storyItem.postItem
            titleText.text = item.title
            val itemImage: ValidImage? = item.images?.firstOrNull()
            if (itemImage != null) {
                ImageRequests.with(itemView.context)
                    .loadImage(itemImage)
                    .into(imageView)
            } else {
                // No URL: a recycled holder drops the previous story's image and any load of it.
                ImageRequests.with(itemView.context).into(imageView)
            }
            feedItem = item
            val secondaryColor = ViewUtils.getThemeColor(itemView.context, R.attr.textTertiary)
            val fromText = AttributionText.build(
                itemView.context,
                section,
                feedItem?.item,
                secondaryColor,
                boldFromName = true,
                includeLeadingFrom = false,
                includeTrailingPeriod = false
            )
            ViewUtils.setTextOrGone(attributionText, fromText)
            // Only story rows check for the end, so a list whose last row has another type never
            // reports reaching the end. The post defers the callback until after the current bind
            // pass, so a caller that appends rows in response does not change the adapter in the
            // middle of a layout.
            if (position == items.size - 1) {
                itemView.post { notifyReachedEnd(this@SearchResultsAdapter); }
            }
        }
    }

    companion object {
        /**
         * Takes the adapter explicitly because the companion has no outer instance to reach
         * reachEndOfList through.
         */
        private fun notifyReachedEnd(adapter: SearchResultsAdapter) {
            adapter.reachEndOfList.invoke()
        }
    }
}
