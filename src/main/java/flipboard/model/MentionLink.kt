package flipboard.model

class MentionLink
