/*
 * Drives a two-screen comment sheet inside a ComposeView: a list of comment threads and a composer
 * for new comments or replies. ContentView must run before any other member, because it fills the
 * lateinit view model and context that the rest read. It then sets Compose content that crossfades
 * between the screens on a remembered screen value. List actions reach the view model through
 * handleCommentAction before the composer opens. Composer text goes both to the view model and to
 * the shared inputState, which is reset when the composer closes or a comment is sent.
 */
package commentary

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.AlertDialog
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.flipboard.data.models.Commentary
import flipboard.core.R
import flipboard.service.FlipboardManager
import flow.rememberFlowWithLifecycle
import model.CommentItem
import model.CommentUser

class CommentaryPresenter {

    private enum class Screen {
        CommentList, NewComment
    }

    /**
     * Held by the presenter rather than by the composition, so the draft text and user persist
     * across screen switches until reset() clears them.
     */
    private val inputState = CommentInputState()

    /**
     * Both fields are assigned only in ContentView; reading either earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: CommentaryViewModel
    private lateinit var context: Context

    fun ComposeView.ContentView(
        activity: ComponentActivity
    ) {

        // The viewModels() delegate is scoped to the activity, so this instance is shared with
        // other users of the same activity and survives configuration changes; reading it on the
        // next line creates or fetches it.
        val viewModel: CommentaryViewModel by activity.viewModels()
        this@CommentaryPresenter.viewModel = viewModel
        // Inside this extension, context is the ComposeView's own context. It is stored before
        // setContent so sendAction and the terms link can use it.
        this@CommentaryPresenter.context = context

        setContent {

            // Remembered in the composition, so the sheet opens on the comment list each time this
            // content is first composed.
            var currentScreen by remember { mutableStateOf(Screen.CommentList) }

            Crossfade(targetState = currentScreen) { screen ->
                when (screen) {
                    // onAction always switches to the composer. For a non-null action, the view
                    // model's post state is set first, so the composer opens with that state
                    // already in place.
                    Screen.CommentList -> {

                        CommentsSheetContent(
                            onAction = { action: CommentAction? ->
                                if (action != null) {
                                    handleCommentAction(action)
                                }
                                currentScreen = Screen.NewComment
                            }
                        )
                    }
                    Screen.NewComment -> {

                        // The initial empty list covers the first frame, before the flow emits.
                        val commentList by rememberFlowWithLifecycle(inputState.commentsList)
                            .collectAsState(initial = emptyList())

                        NewCommentSheet(
                            inputState.getText().value,
                            inputState.getUser().value,
                            commentList = commentList,
                            showVerifyEmailPrompt = !this@CommentaryPresenter.viewModel.getIsCurrentUserEmailVerified()(),
                            termsUrl = this@CommentaryPresenter.viewModel.getCommunityGuidelinesUrl()(),
                            textChanged = { textFieldValue ->
                                this@CommentaryPresenter.viewModel.onReplyTextChanged(textFieldValue.text)
                                inputState.update(textFieldValue)
                            },
                            returnToCommentsScreen = {
                                currentScreen = Screen.CommentList
                                inputState.reset()
                                reloadComments()
                            },
                            sendAction = {
                                this@CommentaryPresenter.viewModel.addComment(this@CommentaryPresenter.context, inputState.getUser().value, false,
                                    {
                                        // This success callback resets the draft and returns to
                                        // the list. Unlike the close button, it does not call
                                        // reloadComments.
                                        inputState.reset()
                                        currentScreen = Screen.CommentList
                                    }
                                )
                            }

                        )
                    }
                }
            }
            // Composed outside the Crossfade, so the dialogs are present on either screen. Their
            // callback repeats the send with true as the third argument and handles success the
            // same way the send button does.
            CommentaryDialogs(viewModel) { viewModel.addComment(context, inputState.getUser().value, true) { inputState.reset(); currentScreen = Screen.CommentList } }
        }
    }

    /** [onAction] receives null when a new top-level comment should be written. */
    @Composable
    private fun CommentsSheetContent(
        onAction: (CommentAction?) -> Unit
    ) {
        // The empty tree is the initial value, so the list can draw before the first tree arrives.
        val state = viewModel.commentsTree.collectAsState(CommentaryUtils.getEmptyTree()).value
        // Read when this composable runs; the button below later hands this value to onAction, so
        // a null here opens the composer for a top-level comment.
        val selection = viewModel.getReplyState()
        val avatarAccessoryVisible = state.avatarAccessoryVisible
        val muteCallback: (Commentary) -> Unit = { viewModel.muteComment(it) }

        val density = LocalDensity.current
        val listState = rememberLazyListState()

        Box(modifier = Modifier.fillMaxSize()) {
            Column {
                LazyColumn(state = listState, modifier = Modifier.fillMaxWidth()) {

                    item {
                        CommentRows.CommentCountHeader(state.totalCommentsCount)
                    }
                    // The spinner takes precedence over the placeholder. For example, if the view
                    // model is loading and the tree is empty, only the spinner shows. Any threads
                    // are still appended after it.
                    if (viewModel.isLoading()) item(content = CommentaryComposables.loadingIndicatorItem)
                    else if (state.comments.isEmpty()) item(content = CommentaryComposables.placeholderItem)

                    state.getThreads().forEach { thread ->
                    if (thread.comments.any { it.service == "activity" }) item(content = CommentaryComposables.fediverseHeaderItem)
                    items(thread.comments) { comment ->

                        var isLiked by remember(comment.id) { mutableStateOf(viewModel.isSocialItemLiked(comment.id!!)) }

                        // For an "activity" comment, the border shows only when the user has
                        // fediverse enabled and has no fediverse account. If that user has an
                        // account, the border is hidden.
                        CommentRows.render(
                            comment,
                            FlipboardManager.instance.getServiceFor(comment.service),
                            if (comment.service == "activity") {
                                R.drawable.ic_service_fediverse
                            } else {
                                null
                            },
                            avatarAccessoryVisible = avatarAccessoryVisible,
                            avatarAccessoryBorderVisible = comment.service == "activity" &&
                                FlipboardManager.instance.user.fediverseEnabled &&
                                !FlipboardManager.instance.user.hasFediverseAccount(),
                            isLiked = isLiked,
                            replyState = viewModel.getCommentMenuItems(LocalContext.current, false, comment),
                            onMuteActionCallback = { muteCallback(comment) },
                            onLikeActionCallback = {
                                if (!isLiked) {
                                    // The liked flag flips once the like is sent, and the
                                    // isLiked guard keeps a second tap from sending a repeat like
                                    // while the row shows as liked.
                                    viewModel.setLiked(comment.id!!, true)
                                    // This remembered flag alone drives the row. It is not re-read
                                    // from isSocialItemLiked until comment.id changes.
                                    isLiked = true
                                }
                            },
                            onDeleteActionCallback = {
                                viewModel.selectCommentForDelete(comment)
                            },
                            onReportActionCallback = { viewModel.reportComment(comment) },
                            onReplyActionCallback = { onAction(CommentAction.Reply(comment)) },
                        )
                    }
                    // A load-more row is added only for threads that report a page key, and it
                    // asks the view model for more of that thread by its id.
                    if (thread.hasPageKey()) item { CommentRows.LoadMore { viewModel.loadMoreSelected(thread.id) } }
                    }
                }
            }

            // The button hides while the list scrolls. On reappearing, it fades in over 120 ms
            // while sliding up from 40 dp below, converted to pixels with the current density. Its
            // exit uses the library default.
            AnimatedVisibility(
                visible = !listState.isScrollInProgress,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp),
                enter = fadeIn(keyframes { durationMillis = 120 }) +
                    slideInVertically { with(density) { 40.dp.roundToPx() } }
            ) {
                FloatingActionButton(
                    onClick = {
                        onAction(selection)
                    },
                    backgroundColor = colorResource(id = R.color.brand_red)
                ) {
                    Icon(Icons.Filled.Add, contentDescription = null)
                }
            }
        }
    }

    @Composable
    private fun NewCommentSheet(
        textFieldValue: TextFieldValue,
        user: CommentUser?,
        commentList: List<CommentItem>,
        showVerifyEmailPrompt: Boolean,
        termsUrl: String,
        textChanged: (TextFieldValue) -> Unit,
        returnToCommentsScreen: () -> Unit,
        sendAction: () -> Unit
    ) {
        // Only onValueChange updates this flag, so it starts false and send stays disabled until
        // the user edits the field, whatever text textFieldValue arrives with.
        var hasText by remember { mutableStateOf(false) }
        val focusRequester = remember { FocusRequester() }

        Column(modifier = Modifier.fillMaxSize()) {
            IconButton(onClick = { returnToCommentsScreen() }) {
                Icon(Icons.Filled.Close, contentDescription = null)
            }

            // The field displays only the value passed in, so textChanged must store each edit
            // (inputState.update does) for typing to show.
            TextField(
                value = textFieldValue,
                onValueChange = {
                    hasText = it.text.isNotEmpty()
                    textChanged(it)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
            )

            // Opens the guidelines URL through the presenter's stored context with a generic view
            // intent.
            TextButton(
                onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl)))
                }
            ) {
                Text(termsUrl)
            }

            IconButton(onClick = sendAction, enabled = hasText) {
                Icon(Icons.Filled.Send, contentDescription = null)
            }
        }

        // Keyed on Unit, so focus is requested once when the sheet enters composition. Effects run
        // after the composition is applied, by which time the focusRequester modifier is attached.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }

    @Composable
    fun ShowAccountRestrictionDialog() {
        // Dismissing the dialog and tapping its button both clear this flag through the view
        // model, which removes the dialog on the next recomposition.
        val showAccountRestrictionDialog = viewModel.canShowAccountRestrictionDialog.collectAsStateWithLifecycle().value

        val context = LocalContext.current

        if (showAccountRestrictionDialog) {
            AlertDialog(
                onDismissRequest = {
                    viewModel.setCanShowAccountRestrictionDialog(false)
                },
                title = {
                    Text(context.getString(R.string.profile_account_restricted))
                },
                text = {
                    Text(context.getString(R.string.profile_account_restricted_details))
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            viewModel.setCanShowAccountRestrictionDialog(false)
                        }
                    ) {
                        Text(context.getString(R.string.got_it_only))
                    }
                }
            )
        }
    }

    private fun handleCommentAction(action: CommentAction) {
        // Called from onAction before the screen switches.
        viewModel.setPostState(action)
    }

    /**
     * Used when leaving the composer, so the list reflects changes made meanwhile.
     */
    private fun reloadComments() {
        viewModel.loadComments()
    }
}
