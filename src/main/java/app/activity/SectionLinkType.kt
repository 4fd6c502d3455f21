/*
 * Section link kinds; updateLike writes the profile name as a plain string.
 */
package app.activity

enum class SectionLinkType {
    board,
    bundle,
    community,
    magazine,
    profile,
    rss,
    topic
}
