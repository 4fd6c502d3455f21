/*
 * Search list entry holding a category and title, passing constant 4.
 */
package app.search

internal class CategoryTitleItem(val category: String, val title: String) : SearchListItem(4)
