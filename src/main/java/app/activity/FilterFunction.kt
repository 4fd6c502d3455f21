/*
 * Function applied by a leaf BoardFilter; the name is serialized as-is.
 */
package app.activity

enum class FilterFunction {
    sections
}
