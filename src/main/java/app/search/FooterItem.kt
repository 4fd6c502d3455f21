/*
 * Search list entry that carries no data and passes constant 10.
 */
package app.search

class FooterItem : SearchListItem(10)
