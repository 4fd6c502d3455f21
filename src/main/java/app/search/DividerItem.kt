/*
 * Search list entry that carries no data and passes constant 8.
 */
package app.search

internal class DividerItem : SearchListItem(8)
