/*
 * Item source values, filtered and source, as the constant names.
 */
package app.activity

enum class ItemSource {
    filtered,
    source
}
