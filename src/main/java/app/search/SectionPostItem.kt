/*
 * Search list entry pairing a Section with one wrapped feed item.
 */
package app.search

import feed.FeedItemWrapper
import flipboard.model.FeedItem
import flipboard.service.Section

class SectionPostItem(val section: Section, val postItem: FeedItemWrapper<FeedItem>) : SearchListItem(9)
