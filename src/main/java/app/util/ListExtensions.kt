package app.util

/**
 * Returns the first element matching [predicate], taking it out of the list when [remove] is true.
 */
fun <T> MutableList<T>.findFirst(remove: Boolean, predicate: (T) -> Boolean): T? {
    val index = indexOfFirst(predicate)
    // Null both when nothing matches and when the matching element is itself null.
    if (index < 0) return null
    return if (remove) removeAt(index) else get(index)
}
