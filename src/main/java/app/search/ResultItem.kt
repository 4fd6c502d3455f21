/*
 * Search list entry that wraps one SearchResultItem and passes constant 1.
 */
package app.search

import flipboard.model.SearchResultItem

class ResultItem(val searchResultItem: SearchResultItem) : SearchListItem(1)
