/*
 * Shows a profile header either for a section passed as JSON in the intent or, when none is
 * passed, for the signed-in account. In the section case the follower count comes from the
 * section's metadata; in the account case it comes from the followers count stored in preferences.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import flipboard.core.R
import flipboard.gui.board.ProfileHeaderView
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import kotlinx.serialization.json.Json

/**
 * The profile screen: a section's profile, or the signed-in account's when opened without one.
 */
class ProfileActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        val header = findViewById<ProfileHeaderView>(R.id.profile_header_view)!!
        // A missing extra gives null and falls to the account branch; malformed JSON throws
        // instead.
        val section = intent.getStringExtra(EXTRA_SECTION)?.let { Json.decodeFromString(Section.serializer(), it) }
        if (section != null) {
            header.bindSection(section)
            header.setFollowersCount(section.sectionMetadata.followersCount)
        } else {
            header.bindAccount(this)
            header.setFollowersCount(FlipboardManager.instance.preferences.getString(User.KEY_FOLLOWERS, null))
        }
    }

    companion object {
        const val EXTRA_SECTION = "section"

        fun intent(context: Context, section: Section?): Intent = Intent(context, ProfileActivity::class.java).apply {
            if (section != null) putExtra(EXTRA_SECTION, Json.encodeToString(Section.serializer(), section))
        }
    }
}
