/*
 * Search list entry that carries no data and passes constant 6.
 */
package app.search

internal class LoadingItem : SearchListItem(6)
