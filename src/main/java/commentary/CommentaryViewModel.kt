/*
 * Holds the comment sheet state for one item and runs its loading, posting, paging, deleting,
 * blocking, muting, reporting and usage tracking. init must run first, because commentItem and
 * displayType are lateinit and most methods read them; init also starts the first load. The
 * comment tree lives in commentsState, is exposed through commentsTree, and is replaced after
 * every change, with commentCount recomputed from it each time. Menu actions store a target
 * comment and open a dialog, and the matching confirm method later reads that target and clears it
 * on success. Failures from repository calls go to loadState until clearLoadError resets it.
 */
package commentary

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.networking.flap.data.FlapResult
import flipboard.core.R
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.EventAction
import flipboard.toolbox.usage.UsageEvent.EventCategory
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import mentions.MentionsString
import user.UserRepository
import util.ToastUtils

/**
 * Platform actions such as login, navigation, muting, email verification and usage events come in
 * as function parameters, so the class calls them without knowing how they are done.
 */
class CommentaryViewModel(
    private val repository: CommentaryRepository,
    private val userRepository: UserRepository,
    private val activityRepository: ActivityRepository,
    private val notifyItemChanged: (String, String) -> Unit,
    private val openSectionLink: (Context, ValidSectionLink, String) -> Unit,
    private val isLoggedInToService: (String?) -> Boolean,
    private val loginService: (Context, String, String, (loginSuccessful: Boolean) -> Unit) -> Unit,
    private val isCurrentUserEmailVerified: () -> Boolean,
    private val showVerifyEmailPrompt: (Context, String, String, String, String) -> Unit,
    private val muteAuthorFunction: (String?, String?, String?) -> Unit,
    private val getCommonItemUsageEvent: (EventCategory, EventAction, String, String) -> UsageEvent?,
    private val communityGuidelinesUrl: () -> String,
) : ViewModel() {

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var commentItem: CommentItem
    private lateinit var displayType: CommentaryDisplayType
    private var isCaption: Boolean = false

    /**
     * null means the next post is a top-level comment; PostState.Reply makes addComment post into
     * that reply's thread.
     */
    private val replyState = mutableStateOf<PostState?>(null)
    /**
     * The tree shown on screen. Each change assigns a new tree value, and updateCommentCount runs
     * afterwards so commentCount stays in step.
     */
    private val commentsState = MutableStateFlow(CommentaryUtils.getEmptyTree())
    private val submitting = mutableStateOf(false)
    private val hasText = mutableStateOf(false)
    /**
     * Written only by updateCommentCount, which derives it from commentsState.
     */
    private val commentCount = MutableStateFlow(0)
    private val loading = mutableStateOf(true)
    /**
     * Success doubles as "no error". Load, page, block, delete and report failures are emitted
     * here until clearLoadError resets it.
     */
    private val loadState = MutableStateFlow<LoadState>(LoadState.Success)
    /**
     * Set to Success only after a post succeeds, and put back to Idle by onReplyTextChanged once
     * the user types again.
     */
    private val sendResult = MutableStateFlow<SendResult>(SendResult.Idle)
    /**
     * Passed as the source name to login, the verify-email prompt and section opening.
     */
    private val sourceName = "social_card"

    private val deleteDialogVisible = mutableStateOf(false)
    private val blockDialogVisible = mutableStateOf(false)
    private val reportDialogVisible = mutableStateOf(false)
    private val toxicWarningVisible = mutableStateOf(false)
    /**
     * Target of the report dialog, set from the menu and read by reportSelectedComment.
     */
    private var pendingComment: Commentary? = null
    /**
     * Target of the block dialog; blockComment uses it as its default argument.
     */
    private var selectedComment: Commentary? = null
    /**
     * Target of the delete dialog, read by deleteSelectedComment.
     */
    private var deleteTarget: Commentary? = null

    /**
     * Picks the thread and reply target from replyState. For example, a reply to comment "c2" in
     * thread "t1" sends socialId "t1" and threadId "c2". A top-level post on an item with socialId
     * "s9" sends socialId "s9" and threadId null.
     */
    private suspend fun addComment(text: MentionsString, isToxicWarningConfirmed: Boolean): SendResult {
        setSubmitting(true)
        val selectedPost = getReplyState()
        val threadId = (selectedPost as? PostState.Reply)?.commentary?.threadId ?: commentItem.socialId
        val replyToId = when (selectedPost) {
            is PostState.Reply -> selectedPost.commentary.id
            else -> null
        }

        val (newComment, sendResult) = repository.addComment(
            text = text.text,
            mentionLinks = text.mentionLinks,
            socialId = threadId,
            threadId = replyToId,
            commentItem = commentItem,
            forceUpload = isToxicWarningConfirmed,
        )

        // Cleared before the result is checked, so the submitting flag also drops on failure.
        setSubmitting(false)

        if (sendResult != SendResult.Success) {
            // A toxic-comment warning opens the warning dialog and logs its entry.
            // isToxicWarningConfirmed is forwarded as forceUpload.
            if (sendResult is SendResult.Error && sendResult.reason == SendError.TOXIC_COMMENT_WARNING) {
                setToxicWarningVisible(true)
                trackToxicWarningEntered()
            }
            // On failure the reply target and sendResult are left as they were.
            return sendResult
        }

        // With no comment object returned, the whole tree is reloaded; otherwise the new comment
        // is inserted locally under threadId.
        if (newComment == null) {
            refreshCommentary(false)
        } else {
            commentsState.value = commentsState.value.addComment(threadId, newComment)
        }

        updateCommentCount()
        setPostState(null)

        this.sendResult.value = sendResult
        return sendResult
    }

    /**
     * Sums getTotalCommentsCount over all threads; for example, threads holding 3 and 1 comments
     * give 4.
     */
    private fun updateCommentCount() {
        var count = 0
        for (thread in commentsState.value.getThreads()) {
            count += thread.getTotalCommentsCount()
        }
        commentCount.value = count
    }

    /**
     * Mutes through the injected function, then reloads without the spinner so the tree reflects
     * the mute.
     */
    fun muteComment(commentary: Commentary) {
        viewModelScope.launch {
            muteAuthorFunction(commentary.authorUsername, commentary.userId, commentary.authorDisplayName)
            refreshCommentary(false)
        }
    }

    /**
     * Empties the tree first, so old comments disappear while fetching. With the indicator on, it
     * waits 250 ms before showing the spinner and 250 ms after loading before hiding it.
     */
    private suspend fun refreshCommentary(showLoadingIndicator: Boolean) {
        commentsState.value = CommentaryUtils.getEmptyTree()

        if (showLoadingIndicator) {
            delay(250)
            setRefreshing(true)
        }
        // Items without a social card use refreshCommentaryThread; the others load the first page,
        // with a null page key, through loadCommentaryThread.
        val (fetchedThreads, fetchedStatus) = if (!commentItem.hasSocialCard) {
            repository.refreshCommentaryThread(commentItem.socialId)
        } else {
            repository.loadCommentaryThread(commentItem.socialId, null, commentItem.socialId)
        }

        // An empty result leaves the tree empty and emits the status, which may be Success.
        if (fetchedThreads.isNotEmpty() && fetchedStatus == LoadState.Success) {
            commentsState.value = CommentaryTree(fetchedThreads)
        } else {
            loadState.emit(fetchedStatus)
        }
        updateCommentCount()
        if (showLoadingIndicator) {
            delay(250)
            setRefreshing(false)
        }
    }

    fun setBlockDialogVisible(visible: Boolean) {
        blockDialogVisible.value = visible
    }

    fun setDeleteDialogVisible(visible: Boolean) {
        deleteDialogVisible.value = visible
    }

    fun setReportDialogVisible(visible: Boolean) {
        reportDialogVisible.value = visible
    }

    fun setToxicWarningVisible(visible: Boolean) {
        toxicWarningVisible.value = visible
    }

    fun setRefreshing(refreshing: Boolean) {
        loading.value = refreshing
    }

    fun syncCurrentUser() {
        viewModelScope.launch {
            // Refreshes the user profile only while the current email is reported as unverified.
            if (!isCurrentUserEmailVerified()) {
                userRepository.refreshCurrentUser()
            }
        }
    }

    /**
     * hasText follows whether the text is non-blank.
     */
    fun onReplyTextChanged(updatedText: String) {
        setHasText(updatedText.isNotBlank())
        if (sendResult.value == SendResult.Success) {
            sendResult.value = SendResult.Idle
        }
    }

    /**
     * Public entry point for posting. If FlipboardManager says the user is signed in to the item's
     * service but isLoggedInToService disagrees, it logs in first. On a successful login it calls
     * itself again with isToxicWarningConfirmed set to true; on a failed login nothing is posted.
     */
    fun addComment(
        context: Context,
        mentionsString: MentionsString,
        isToxicWarningConfirmed: Boolean,
        onAddCommentComplete: (() -> Unit),
    ) {
        viewModelScope.launch {
            if (FlipboardManager.instance.isUserSignedInTo(commentItem.service) && !isLoggedInToService(commentItem.service)) {
                loginService(context, commentItem.service, sourceName) { loginSuccessful ->
                    if (loginSuccessful) {
                        addComment(context, mentionsString, true, onAddCommentComplete)
                    }
                }
                return@launch
            }
            val sendResult = addComment(mentionsString, isToxicWarningConfirmed)
            // Success runs the callback and notifies the item. UNVERIFIED_USER opens the
            // verify-email prompt. Any other error except the toxic warning, which already opened
            // its dialog, shows a generic error toast.
            if (sendResult is SendResult.Success) {
                onAddCommentComplete()
                notifyItemChanged(commentItem.itemId, commentItem.itemSource)
            } else if (sendResult is SendResult.Error && sendResult.reason == SendError.UNVERIFIED_USER) {
                showVerifyEmailPrompt(
                    context,
                    commentItem.itemId,
                    commentItem.itemKey,
                    "comment",
                    sourceName,
                )
            } else if (sendResult != SendResult.Error(SendError.TOXIC_COMMENT_WARNING)) {
                ToastUtils.showError(context, R.string.reply_to_error_generic)
            }
        }
    }

    /**
     * The default argument reads selectedComment at call time. A missing userId emits an error
     * built from an empty FlapResult. Whatever the outcome, the target is cleared and the dialog
     * is hidden.
     */
    fun blockComment(commentary: Commentary? = selectedComment) {
        viewModelScope.launch {
            val userId = commentary?.userId
            if (userId == null) {
                loadState.emit(LoadState.Error(FlapResult()))
            } else {
                val result = repository.block(userId, commentItem.socialId)
                if (result.isSuccess()) {
                    // Removes every comment by the blocked user from the local tree.
                    commentsState.value = commentsState.value.removeCommentsByUser(userId)
                    updateCommentCount()
                } else {
                    loadState.emit(LoadState.Error(result))
                }
            }
            selectedComment = null
            setBlockDialogVisible(false)
        }
    }

    fun clearLoadError() {
        if (loadState.value != LoadState.Success) {
            // tryEmit on a MutableStateFlow always succeeds.
            loadState.tryEmit(LoadState.Success)
        }
    }

    /**
     * Each read builds a new channelFlow that relays commentsState, so a new collector gets the
     * current tree first.
     */
    val commentsTree: Flow<CommentaryTree>
        get() = channelFlow {
            commentsState.collect { send(it) }
        }

    fun selectCommentForDelete(commentaryToDelete: Commentary) {
        deleteTarget = commentaryToDelete
        setDeleteDialogVisible(true)
    }

    fun reportComment(commentary: Commentary) {
        pendingComment = commentary
        setReportDialogVisible(true)
    }

    fun loadComments() {
        viewModelScope.launch { refreshCommentary(false) }
    }

    val canShowAccountRestrictionDialog = MutableStateFlow(false)

    fun setCanShowAccountRestrictionDialog(value: Boolean) {
        canShowAccountRestrictionDialog.value = value
    }

    /**
     * Does nothing if there is no target, or if the target lacks a threadId or id. On failure the
     * target and dialog stay open while the error is emitted.
     */
    fun deleteSelectedComment() {
        val threadId = deleteTarget?.threadId
        val replyId = deleteTarget?.id
        if (threadId != null && replyId != null) {
            viewModelScope.launch {
                val result = repository.deleteComment(threadId, replyId)
                if (result.isSuccess()) {
                    deleteTarget = null
                    setDeleteDialogVisible(false)
                    commentsState.value = commentsState.value.removeComment(threadId, replyId)
                    updateCommentCount()
                } else {
                    loadState.emit(LoadState.Error(result))
                }
            }
        }
    }

    /**
     * The isCaption parameter shadows the field. A deletable comment of one's own gives REMOVE and
     * COPY; another user's comment gives COPY, BLOCK, MUTE and REPORT; a caption gives COPY only.
     */
    fun getCommentMenuItems(
        context: Context,
        isCaption: Boolean,
        commentary: Commentary?,
    ): List<MenuItem> {
        val items = buildList {
            if (!isCaption && commentary?.canDelete == true && commentary.threadId != null) {
                add(
                    MenuItem(MenuAction.REMOVE) {
                        if (it != null) {
                            selectCommentForDelete(it)
                        }
                    },
                )
            }

            add(
                MenuItem(MenuAction.COPY) { commentary ->
                    val textToCopy = commentary?.text ?: commentItem.sourceLink?.url
                    textToCopy?.let {
                        ToastUtils.copy(context, textToCopy)
                    }
                },
            )

            if (!isCaption && commentary != null && !isCurrentUserComment(commentary)) {
                add(
                    MenuItem(MenuAction.BLOCK) {
                        selectedComment = it
                        setBlockDialogVisible(true)
                    },
                )
                add(MenuItem(MenuAction.MUTE) {
                    if (it != null) {
                        muteComment(it)
                    }
                })
                add(MenuItem(MenuAction.REPORT) {
                    pendingComment = it
                    setReportDialogVisible(true)
                })
            }
        }

        return items
    }

    fun getCommentItem(): CommentItem {
        return commentItem
    }

    fun getCommunityGuidelinesUrl(): () -> String {
        return communityGuidelinesUrl
    }

    fun getDisplayType(): CommentaryDisplayType {
        return displayType
    }

    fun getLoadState(): MutableStateFlow<LoadState> {
        return loadState
    }

    fun getLoginService(): (Context, String, String, (loginSuccessful: Boolean) -> Unit) -> Unit {
        return loginService
    }

    fun getReplyState(): PostState? {
        return replyState.value
    }

    fun isBlockDialogVisible(): Boolean {
        return blockDialogVisible.value
    }

    fun isDeleteDialogVisible(): Boolean {
        return deleteDialogVisible.value
    }

    fun isReportDialogVisible(): Boolean {
        return reportDialogVisible.value
    }

    fun isToxicWarningVisible(): Boolean {
        return toxicWarningVisible.value
    }

    fun isCaption(): Boolean {
        return isCaption
    }

    fun isLoading(): Boolean {
        return loading.value
    }

    fun getShowVerifyEmailPrompt(): (Context, String, String, String, String) -> Unit {
        return showVerifyEmailPrompt
    }

    fun getCommentCount(): MutableStateFlow<Int> {
        return commentCount
    }

    /**
     * Must run before any method that reads commentItem or displayType. Starts the first load with
     * the spinner.
     */
    fun init(commentItem: CommentItem, isCaption: Boolean, displayType: CommentaryDisplayType) {
        this.commentItem = commentItem
        this.isCaption = isCaption
        this.displayType = displayType
        viewModelScope.launch {
            refreshCommentary(true)
        }
    }

    fun isSubmitting(): Boolean {
        return submitting.value
    }

    fun hasText(): Boolean {
        return hasText.value
    }

    fun getIsCurrentUserEmailVerified(): () -> Boolean {
        return isCurrentUserEmailVerified
    }

    fun isSocialItemLiked(socialId: String): Boolean {
        return activityRepository.isLiked(socialId)
    }

    fun getIsLoggedInToService(): (service: String?) -> Boolean {
        return isLoggedInToService
    }

    /**
     * Compares the comment's userId with the repository's current user id.
     */
    fun isCurrentUserComment(comment: Commentary?): Boolean {
        return comment?.userId == userRepository.currentUserId
    }

    /**
     * Returns silently if the thread is no longer in the tree or has no page key.
     */
    fun loadMoreSelected(threadId: String) {
        viewModelScope.launch {
            val thread =
                commentsState.value.getThreads().firstOrNull { it.id == threadId } ?: return@launch
            val pageKey = thread.pageKey
            if (!thread.hasPageKey()) return@launch
            val (loadedThreads, loadedStatus) =
                repository.loadCommentaryThread(thread.id, pageKey, commentItem.socialId)

            // Only the thread that was asked for is appended from the response. If it is missing,
            // loadedStatus is emitted, which may be Success.
            val updatedThread = loadedThreads.firstOrNull { it.id == thread.id }
            if (updatedThread != null && loadedStatus == LoadState.Success) {
                commentsState.value = commentsState.value.appendThreadResults(threadId, updatedThread)
                updateCommentCount()
            } else {
                loadState.emit(loadedStatus)
            }
        }
    }

    /**
     * Forwards to the injected opener with sourceName.
     */
    fun openSection(context: Context, validSectionLink: ValidSectionLink) {
        openSectionLink(context, validSectionLink, sourceName)
    }

    /**
     * After a successful flag, it mutes and blocks the author. Each of those calls launches its
     * own coroutine, and blockComment also clears selectedComment and hides the block dialog. On
     * failure the report dialog stays open and the error is emitted.
     */
    fun reportSelectedComment() {
        viewModelScope.launch {
            val comment = pendingComment ?: return@launch
            val result = repository.flagComment(commentItem, comment)
            if (result.isSuccess()) {
                muteComment(comment)
                blockComment(comment)
                pendingComment = null
                setReportDialogVisible(false)
            } else {
                loadState.emit(LoadState.Error(result))
            }
        }
    }

    fun trackCommentaryView(commentaryDisplayType: CommentaryDisplayType) {
        // Maps the display type to its view event; the when covers all three types.
        val action = when (commentaryDisplayType) {
            CommentaryDisplayType.COMMENTS -> EventAction.social_card_view
            CommentaryDisplayType.LIKES -> EventAction.social_likes
            CommentaryDisplayType.FLIPS -> EventAction.social_flips
        }

        // Adds nav_from and submits with true; nothing is sent if no event is returned.
        getCommonItemUsageEvent(EventCategory.item, action, commentItem.itemId, commentItem.itemSource)?.apply {
            set(CommonEventData.nav_from, commentItem.navFrom)
            submit(true)
        }
    }

    fun trackHiddenCommentShown() {
        // Nothing is submitted if the event factory returns null.
        getCommonItemUsageEvent(
            EventCategory.social,
            EventAction.show_hidden_comment,
            commentItem.itemId,
            commentItem.itemSource,
        )?.submit()
    }

    /**
     * Logs entry into the toxic warning dialog; trackToxicWarningExit logs the matching exit.
     */
    private fun trackToxicWarningEntered() {
        UsageEvent.create(
            EventAction.enter,
            EventCategory.user_comm,
        ).apply {
            set(
                CommonEventData.item_type,
                UsageEvent.ItemType.toxic_warning_dialog,
            )
            set(CommonEventData.type, UsageEvent.EventDataType.dialog)
            submit()
        }
    }

    fun trackToxicWarningExit(accepted: Boolean) {
        UsageEvent.create(
            EventAction.exit,
            EventCategory.user_comm,
        ).apply {
            set(
                CommonEventData.item_type,
                UsageEvent.ItemType.toxic_warning_dialog,
            )
            set(CommonEventData.type, UsageEvent.EventDataType.dialog)
            // target_id is set to accept only when the user accepted the warning.
            if (accepted) {
                set(CommonEventData.target_id, CommonEventData.accept)
            }
            submit()
        }
    }

    // Mutations
    fun setSubmitting(value: Boolean) {
        submitting.value = value
    }

    fun setHasText(value: Boolean) {
        hasText.value = value
    }

    /**
     * Launched in viewModelScope, so the caller does not wait for the repository write.
     */
    fun setLiked(socialId: String, liked: Boolean) {
        viewModelScope.launch {
            activityRepository.setLiked(socialId, liked)
        }
    }

    /**
     * null switches the composer back to a top-level comment.
     */
    fun setPostState(value: PostState?) {
        replyState.value = value
    }
}
