/*
 * Shows a profile header with an avatar and optional badge, a name with an optional verified icon,
 * a username, a follower count and a bio. It is filled either from the signed-in account through
 * bindAccount or from a section's profile link through bindSection. onMeasure stacks the
 * children's heights and records how far the header can collapse and how small the avatar must
 * become. onLayout places the children and works out how far the avatar must travel to reach its
 * placeholder. While the view is attached to an AppBarLayout, a scroll listener uses those values
 * to shrink and slide the avatar, so they only hold real values after a measure and layout pass.
 */
package flipboard.gui.board

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import extensions.getColorCompat
import extensions.setTextOrGone
import flipboard.core.R
import flipboard.gui.BadgeIconView
import flipboard.gui.BaseHeaderView
import flipboard.gui.bindDimen
import flipboard.gui.bindView
import flipboard.gui.section.AvatarDrawables
import flipboard.model.Image
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageLoader
import formatting.UsernameFormatter
import kotlin.math.min
import math.MathUtils

class ProfileHeaderView(context: Context, attrs: AttributeSet) : BaseHeaderView(context, attrs) {

    private val avatarImageViewPlaceholder: View by bindView(R.id.profile_header_avatar_placeholder)
    private val avatarImageView: ImageView by bindView(R.id.profile_header_avatar)
    private val avatarBadgeImageView: BadgeIconView by bindView(R.id.profile_header_avatar_badge)
    private val cardView: View by bindView(R.id.profile_header_card)
    private val nameTextView: TextView by bindView(R.id.profile_header_name)
    private val usernameAndFollowersCountLayout: View by bindView(R.id.profile_header_username_and_followers_count)
    private val usernameTextView: TextView by bindView(R.id.profile_header_username)
    private val followersCountSeparatorView: View by bindView(R.id.profile_header_followers_count_separator)
    private val followersCountTextView: TextView by bindView(R.id.profile_header_followers_count)
    private val bioTextView: TextView by bindView(R.id.profile_header_bio)
    private val profileAvatarSize: Int by bindDimen(R.dimen.profile_avatar_size)
    private val profileButtonsIconSize: Int by bindDimen(R.dimen.home_carousel_header_profile_icon_size)
    private val verifiedIconPadding: Int by bindDimen(R.dimen.item_space_very_small)

    /**
     * A single instance is kept so that the same object registered in onAttachedToWindow can be
     * removed in onDetachedFromWindow.
     */
    private val offsetListener = ScrollOffsetListener()

    /**
     * These are set in onMeasure and onLayout and read by the scroll listener; until the first
     * pass, scale 1 and offsets 0 leave the avatar untouched.
     */
    private var avatarScale = 1f
    private var collapsibleHeight = 0f
    private var avatarOffsetX = 0
    private var avatarOffsetY = 0
    private var profileClickListener: (() -> Unit)? = null
    /**
     * Unlike the other two listeners this one is never null: a username tap calls
     * showProfileWarningDialog until onUsernameClickListener replaces it.
     */
    private var usernameClickListener: () -> Unit = this::showProfileWarningDialog
    private var followersClickListener: (() -> Unit)? = null

    init {
        // The layout is inflated into this view first so that the bindView lookups used for the
        // click wiring below can find their ids.
        LayoutInflater.from(context).inflate(R.layout.profile_header, this)
        avatarImageView.setOnClickListener(::onAvatarClick)
        nameTextView.setOnClickListener(::onNameClick)
        usernameTextView.setOnClickListener(::onUsernameClick)
        followersCountTextView.setOnClickListener(::onFollowersClick)
    }

    /**
     * Avatar and name taps share the profile listener, which is read at tap time, so setting it
     * after init still takes effect; while it is null a tap does nothing.
     */
    private fun onAvatarClick(view: View) {
        profileClickListener?.invoke()
    }

    private fun onNameClick(view: View) {
        profileClickListener?.invoke()
    }

    private fun onUsernameClick(view: View) {
        usernameClickListener.invoke()
    }

    private fun onFollowersClick(view: View) {
        followersClickListener?.invoke()
    }

    /**
     * Uses the account keyed "flipboard". With no such account the name falls back to the
     * your_profile string and username, bio and avatar URL stay null, so setTextOrGone hides those
     * rows.
     */
    fun bindAccount(context: Context) {
        val accounts = FlipboardManager.instance.accounts
        val account = accounts.getAccount("flipboard")
        val name = if (account != null) account.name else context.getString(R.string.your_profile)
        val username = when {
            account == null -> null
            // Federated accounts show the username passed through UsernameFormatter; other
            // accounts show it as stored.
            accounts.isFederated -> account.username?.let { UsernameFormatter.format(it) }
            else -> account.username
        }
        val bio = account?.userService?.description
        val avatarUrl = account?.avatarUrl
        val avatarPlaceholder = AvatarDrawables.placeholderDrawable(
            context = context,
            accountName = account?.name,
            size = profileAvatarSize
        )
        if (avatarUrl != null) {
            ImageLoader.with(context)
                .asDrawable()
                .placeholder(avatarPlaceholder!!)
                .load(avatarUrl)
                .into(avatarImageView)
        } else {
            avatarImageView.setImageDrawable(avatarPlaceholder)
        }
        // Hiding the badge and clearing any compound drawable stops a verified icon or badge left
        // by an earlier bindSection call on this view from showing.
        avatarBadgeImageView.visibility = View.GONE
        nameTextView.setTextOrGone(name)
        nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        usernameTextView.setTextOrGone(username)
        bioTextView.setTextOrGone(bio)
    }

    /**
     * The section title is always the name. Image, verified type, username and bio come only from
     * the metadata's profile link, so a section without one shows just the name and a placeholder
     * avatar.
     */
    fun bindSection(section: Section) {
        val name = section.title
        val metadata = section.sectionMetadata
        val link = metadata.profileSectionLink
        var image: Image? = null
        var verifiedType: String? = null
        var username: String? = null
        var bio: String? = null
        if (link != null) {
            image = link.image
            verifiedType = link.verifiedType
            // Here the federated check comes from the section metadata, not from the accounts as
            // in bindAccount.
            username = if (metadata.isProfileFederated) {
                link.username?.let { UsernameFormatter.format(it) }
            } else {
                link.username
            }
            bio = link.description
        }
        val avatarPlaceholder = AvatarDrawables.placeholderDrawable(
            context = context,
            accountName = name,
            size = profileAvatarSize
        )
        if (image != null) {
            ImageLoader.with(context)
                .asDrawable()
                .placeholder(avatarPlaceholder!!)
                .load(image)
                .into(avatarImageView)
        } else {
            avatarImageView.setImageDrawable(avatarPlaceholder)
        }
        // Only a feedType of exactly "activity" gets the white fediverse badge.
        if (section.feedType == "activity") {
            avatarBadgeImageView.setImageResource(R.drawable.ic_service_fediverse)
            avatarBadgeImageView.color = context.getColorCompat(R.color.white)
            avatarBadgeImageView.visibility = View.VISIBLE
        } else {
            avatarBadgeImageView.visibility = View.GONE
        }
        nameTextView.setTextOrGone(name)
        // With no verifiedType the icon is cleared, so a view bound a second time drops any icon
        // it already had.
        if (verifiedType != null) {
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.vip_account, 0
            )
            nameTextView.compoundDrawablePadding = verifiedIconPadding
        } else {
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        usernameTextView.setTextOrGone(username)
        bioTextView.setTextOrGone(bio)
    }

    /**
     * Public accessors over the private fields that the click handlers read.
     */
    var onProfileClickListener: (() -> Unit)?
        get() = profileClickListener
        set(value) {
            profileClickListener = value
        }

    var onUsernameClickListener: () -> Unit
        get() = usernameClickListener
        set(value) {
            usernameClickListener = value
        }

    var onFollowersClickListener: (() -> Unit)?
        get() = followersClickListener
        set(value) {
            followersClickListener = value
        }

    /**
     * Registers only when the direct parent is an AppBarLayout; under any other parent the avatar
     * never animates.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val parentView = parent
        if (parentView is AppBarLayout) {
            parentView.addOnOffsetChangedListener(offsetListener)
        }
    }

    override fun onDetachedFromWindow() {
        val parentView = parent
        if (parentView is AppBarLayout) {
            parentView.removeOnOffsetChangedListener(offsetListener)
        }
        super.onDetachedFromWindow()
    }

    /**
     * y advances by what layoutView returns for the avatar, name and username row. The card is
     * placed at the same starting y without advancing it, so the avatar sits over the card. The
     * badge is placed against the avatar's right edge, aligned to its bottom.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val contentWidth = right - left - paddingRight
        var y = paddingTop
        layoutView(cardView, y, paddingLeft, contentWidth, Gravity.CENTER_HORIZONTAL)
        y += layoutView(avatarImageView, y, paddingLeft, contentWidth, Gravity.START)
        positionView(avatarBadgeImageView, avatarImageView.right, avatarImageView.top, avatarImageView.bottom, Gravity.BOTTOM)
        y += layoutView(nameTextView, y, paddingLeft, contentWidth, Gravity.START)
        y += layoutView(usernameAndFollowersCountLayout, y, paddingLeft, contentWidth, Gravity.START)
        layoutView(bioTextView, y, paddingLeft, contentWidth, Gravity.START)
        val isRTL = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // The placeholder is anchored at the content's right edge in RTL and at paddingLeft
        // otherwise, centered vertically in the band from 0 to minimumHeight.
        val placeholderX = if (isRTL) contentWidth else paddingLeft
        positionViewAnchored(avatarImageViewPlaceholder, placeholderX, 0, minimumHeight, Gravity.CENTER_VERTICAL, isRTL)
        // Distance the avatar has to travel to end up centered on its collapsed placeholder
        avatarOffsetX = if (isRTL) {
            avatarImageViewPlaceholder.right - avatarImageView.right - (avatarImageViewPlaceholder.measuredWidth - avatarImageView.measuredWidth) / 2
        } else {
            // For example, with the placeholder at left 16 and width 40 and the avatar at left 24
            // and width 80: 16 - 24 + (40 - 80) / 2 = -28, moving the avatar 28 px left.
            avatarImageViewPlaceholder.left - avatarImageView.left + (avatarImageViewPlaceholder.measuredWidth - avatarImageView.measuredWidth) / 2
        }
        // The same centering is applied vertically, so avatarOffsetY is usually negative because
        // the placeholder sits in the top band.
        avatarOffsetY = avatarImageViewPlaceholder.top - avatarImageView.top + (avatarImageViewPlaceholder.measuredHeight - avatarImageView.measuredHeight) / 2
    }

    /**
     * The measured height adds up only the avatar, name, username row and bio with margins; the
     * card, badge and placeholder are measured but not counted.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureView(avatarImageViewPlaceholder, widthMeasureSpec, heightMeasureSpec)
        measureView(avatarImageView, widthMeasureSpec, heightMeasureSpec)
        measureView(avatarBadgeImageView, widthMeasureSpec, heightMeasureSpec)
        measureView(cardView, widthMeasureSpec, heightMeasureSpec)
        measureView(nameTextView, widthMeasureSpec, heightMeasureSpec)
        measureView(usernameAndFollowersCountLayout, widthMeasureSpec, heightMeasureSpec)
        measureView(bioTextView, widthMeasureSpec, heightMeasureSpec)
        val totalHeight = heightWithMargins(avatarImageView) +
                heightWithMargins(nameTextView) +
                heightWithMargins(usernameAndFollowersCountLayout) +
                heightWithMargins(bioTextView)
        // Width is taken straight from the spec size, while height goes through resolveSize so
        // EXACTLY and AT_MOST limits apply.
        val measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight = resolveSize(totalHeight, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)
        // This is negative while the header is taller than minimumHeight; for example, 56 - 300 =
        // -244. AppBarLayout also reports negative offsets while collapsing, so their ratio in the
        // listener comes out positive.
        collapsibleHeight = (minimumHeight - this.measuredHeight).toFloat()
        // Scale at which the avatar matches the icon size of the collapsed header
        if (avatarImageView.measuredWidth > 0) {
            // For example, a 24 px icon and an 80 px avatar give 0.3. A zero width skips the
            // update and keeps the previous scale.
            avatarScale = profileButtonsIconSize.toFloat() / avatarImageView.measuredWidth.toFloat()
        }
    }

    /**
     * When the accounts hide followers, the separator and count are both hidden whatever is
     * passed. Otherwise the separator shows only for non-blank text, and setTextOrGone decides the
     * count's own visibility.
     */
    fun setFollowersCount(followers: String?) {
        val accounts = FlipboardManager.instance.accounts
        val shouldHideFollowers = accounts.hidesFollowers()
        if (shouldHideFollowers) {
            followersCountSeparatorView.visibility = View.GONE
            followersCountTextView.visibility = View.GONE
        } else {
            followersCountSeparatorView.visibility = if (!followers.isNullOrBlank()) View.VISIBLE else View.GONE
            followersCountTextView.setTextOrGone(followers)
        }
    }

    private inner class ScrollOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
            val offset = verticalOffset.toFloat()
            // Moving the card by -offset cancels the app bar's scroll, so the card stays put on
            // screen.
            cardView.translationY = -offset

            // Collapse progress, reaching 1 once 40% of the collapsible height is scrolled
            val progress = min(offset / collapsibleHeight / 0.4f, 1f)

            val avatarCurrentScale = MathUtils.lerp(
                value = progress,
                start = 1f,
                stop = avatarScale
            )
            avatarImageView.scaleX = avatarCurrentScale
            avatarImageView.scaleY = avatarCurrentScale
            // At progress 1 the avatar has moved by the full avatarOffsetX from onLayout, for
            // example 28 px left in the LTR case above.
            avatarImageView.translationX = avatarOffsetX * progress
            // The "- offset" term cancels the scroll offset, just as for the card, so only the
            // avatarOffsetY * progress part moves the avatar vertically.
            avatarImageView.translationY = avatarOffsetY * progress - offset
        }
    }
}
