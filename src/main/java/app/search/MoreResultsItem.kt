/*
 * Search list entry for further results; the service field defaults to null when omitted.
 */
package app.search

class MoreResultsItem(
    val category: String,
    val title: String,
    val moreResult: String,
    val isSocialResult: Boolean,
    val service: String? = null
) : SearchListItem(3)
