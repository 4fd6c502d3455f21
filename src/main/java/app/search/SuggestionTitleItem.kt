/*
 * Type-ahead row holding one title; TypeAheadView creates and displays these.
 */
package app.search

class SuggestionTitleItem(val title: String) : SearchListItem(7)
