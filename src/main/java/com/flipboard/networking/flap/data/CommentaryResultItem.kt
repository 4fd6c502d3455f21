package com.flipboard.networking.flap.data

import app.activity.ActivityInfo

/** One item's commentary of one kind (its likes, or its flips); null where an entry was invalid. */
class CommentaryResultItem(val items: List<ActivityInfo?>?)
