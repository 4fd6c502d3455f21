package flipboard.model

/**
 * A mention as the API takes it: one "link" form field holding the mention's JSON
 * (com.flipboard.data.models.MentionLink encoded).
 */
class MentionLink(private val json: String) {
    /**
     * The form field's value is the JSON itself, so this must return it unchanged.
     */
    override fun toString(): String = json
}
