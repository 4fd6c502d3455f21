/*
 * Forwards to String.format, which formats using the default locale.
 */
package util

object StringFormatter {
    fun format(format: String, vararg args: Any?): String = String.format(format, *args)
}
