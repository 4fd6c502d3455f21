/*
 * Hosts the comments screen of one item, which arrives as JSON in the intent. The activity wires a
 * FlapService, two repositories and a view model factory together. onCreate picks one of two view
 * models by the likes flag: LikesCommentaryViewModel feeds a plain Compose list of names, while
 * CommentaryViewModel is initialised and tracked before CommentaryPresenter draws the screen.
 * Muted authors are kept as a string set in the app preferences.
 */
package flipboard.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import commentary.ActivityRepository
import commentary.CommentItem
import commentary.CommentaryDisplayType
import commentary.CommentaryPresenter
import commentary.CommentaryRepository
import commentary.CommentaryViewModel
import commentary.LikesCommentaryViewModel
import db.FlapService
import flipboard.core.R
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionMetadata
import flipboard.toolbox.usage.UsageEvent
import user.UserRepository
import wm.CrashLogger
import ya.json

/**
 * The comments screen of an item (its CommentItem in the intent): the item's threads through
 * CommentaryPresenter, or, opened for the item's likes, the names of who liked it.
 */
class CommentsActivity : FlipboardActivity() {
    private val manager get() = FlipboardManager.instance
    /**
     * Decoded on first use from EXTRA_ITEM; an intent without it fails with a
     * NullPointerException, so the activity must be started through intent().
     */
    private val commentItem by lazy { json().decodeFromString(CommentItem.serializer(), intent.getStringExtra(EXTRA_ITEM)!!) }
    private val flapService by lazy { FlapService() }
    private val activityRepository by lazy { ActivityRepository(flapService, manager) }
    /**
     * The repository gets the muted-authors reader and the usage-event builder as function
     * references, so it reads the current preference set on each call.
     */
    private val commentaryRepository by lazy {
        CommentaryRepository(flapService, activityRepository, ::mutedAuthors, ::itemUsageEvent, CrashLogger())
    }

    /**
     * Both initializers sit in one factory; viewModels() picks the one for the class it asks for,
     * and each is created only when its branch in onCreate runs.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory = viewModelFactory {
        initializer {
            CommentaryViewModel(
                commentaryRepository,
                UserRepository(manager),
                activityRepository,
                // No list of items in this app shows the item.
                notifyItemChanged = { _, _ -> },
                openSectionLink = { context, link, _ ->
                    val section = Section(link.remoteId ?: link.sectionId, link.title, link.type, SectionMetadata(link))
                    context.startActivity(ProfileActivity.intent(context, section))
                },
                isLoggedInToService = { service -> service != null && manager.isUserSignedInTo(service) },
                // Logging in is not part of this app.
                loginService = { _, _, _, done -> done(false) },
                // The server tells of an unverified user when a comment is sent (1109).
                isCurrentUserEmailVerified = { true },
                showVerifyEmailPrompt = { context, _, _, _, _ -> showVerifyEmailPrompt(context) },
                muteAuthorFunction = { _, userId, _ -> if (userId != null) mute(userId) },
                // The view model passes the item's id and source; its events carry the item's section.
                getCommonItemUsageEvent = { category, action, itemId, _ -> itemUsageEvent(category, action, commentItem.sectionId, itemId) },
                communityGuidelinesUrl = { manager.apiBaseUrl + "community-guidelines" },
            )
        }
        initializer { LikesCommentaryViewModel(commentaryRepository) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(EXTRA_LIKES, false)) {
            val likes: LikesCommentaryViewModel by viewModels()
            likes.setCommentItem(commentItem)
            setContent { LikesList(likes) }
        } else {
            val comments: CommentaryViewModel by viewModels()
            // init and trackCommentaryView run on every onCreate, including recreation after a
            // configuration change, against the view model retained across it.
            comments.init(commentItem, false, CommentaryDisplayType.COMMENTS)
            comments.trackCommentaryView(CommentaryDisplayType.COMMENTS)
            setContentView(ComposeView(this).apply { with(CommentaryPresenter()) { ContentView(this@CommentsActivity) } })
        }
    }

    /**
     * With an empty default the call returns an empty set when the key is missing, so the author
     * list here is never null.
     */
    private fun mutedAuthors(): List<String> = manager.preferences.getStringSet(KEY_MUTED_AUTHORS, emptySet())!!.toList()

    private fun mute(userId: String) {
        // A new set is written in place of the one read back, which must not be modified; muting
        // an already muted user leaves the set unchanged.
        manager.preferences.edit().putStringSet(KEY_MUTED_AUTHORS, mutedAuthors().toSet() + userId).apply()
    }

    /**
     * Builds an event of the given action and category and tags it with the section and item ids;
     * the view model's callback supplies the section from commentItem.
     */
    private fun itemUsageEvent(
        category: UsageEvent.EventCategory,
        action: UsageEvent.EventAction,
        sectionId: String,
        itemId: String,
    ): UsageEvent = UsageEvent.create(action, category).apply {
        this[UsageEvent.CommonEventData.section_id] = sectionId
        this[UsageEvent.CommonEventData.item_id] = itemId
    }

    private fun showVerifyEmailPrompt(context: Context) {
        AlertDialog.Builder(context).setMessage(R.string.verify_email_prompt).setPositiveButton(android.R.string.ok, null).show()
    }

    companion object {
        const val EXTRA_ITEM = "comment_item"
        const val EXTRA_LIKES = "likes"
        private const val KEY_MUTED_AUTHORS = "muted_authors"

        /**
         * The item travels as a JSON string built with the same serializer that commentItem
         * decodes with, so both ends must stay in step.
         */
        fun intent(context: Context, item: CommentItem, likes: Boolean = false): Intent =
            Intent(context, CommentsActivity::class.java)
                .putExtra(EXTRA_ITEM, json().encodeToString(CommentItem.serializer(), item))
                .putExtra(EXTRA_LIKES, likes)
    }
}

/** The names of who liked the item. */
@Composable
private fun LikesList(viewModel: LikesCommentaryViewModel) {
    // Starts with an empty list until the view model's flow emits.
    val likes by viewModel.commentaries.collectAsState(emptyList())
    LazyColumn {
        // A like without a display name falls back to the username, and to an empty line when both
        // are null.
        items(likes) { Text(it.authorDisplayName ?: it.authorUsername.orEmpty(), Modifier.padding(16.dp)) }
    }
}
