/*
 * Turns empty or whitespace-only strings into null and returns others unchanged.
 */
package util

fun String.nullIfBlank(): String? = takeIf { it.isNotBlank() }
