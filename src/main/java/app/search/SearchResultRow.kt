/*
 * Search list entry that wraps one SearchResultItem and passes constant 2.
 */
package app.search

import flipboard.model.SearchResultItem

class SearchResultRow(val searchResultItem: SearchResultItem) : SearchListItem(2)
