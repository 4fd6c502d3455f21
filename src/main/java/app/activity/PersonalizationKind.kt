/*
 * Personalization kinds, age and personalized, as the constant names.
 */
package app.activity

enum class PersonalizationKind {
    age,
    personalized
}
