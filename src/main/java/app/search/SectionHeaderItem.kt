/*
 * Search list header holding a title and a separator flag, passing constant 5.
 */
package app.search

internal class SectionHeaderItem(val title: String, val showSeparator: Boolean) : SearchListItem(5)
