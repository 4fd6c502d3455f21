/*
 * Search list entry that wraps one SearchResultItem and passes constant 0.
 */
package app.search

import flipboard.model.SearchResultItem

internal class TopResultItem(val searchResultItem: SearchResultItem) : SearchListItem(0)
