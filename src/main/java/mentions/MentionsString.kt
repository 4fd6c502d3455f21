package mentions

import com.flipboard.data.models.MentionLink

/** A comment's text with the users it mentions. */
data class MentionsString(val text: String, val mentionLinks: List<MentionLink>)
