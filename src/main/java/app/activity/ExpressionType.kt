/*
 * How a BoardFilter combines its children; the name becomes the type field.
 */
package app.activity

enum class ExpressionType {
    AND,
    ANY,
    NONE
}
