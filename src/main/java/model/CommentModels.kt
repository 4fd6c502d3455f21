package model

import mentions.MentionsString

/** The item a comments screen is about (the presenter's name for it). */
typealias CommentItem = commentary.CommentItem

/** What the user writes as it is sent: the text with its mentions (the composer's name for it). */
typealias CommentUser = MentionsString
