package flipboard.activities

import android.content.Context
import android.content.Intent
import flipboard.service.Section
import kotlinx.serialization.json.Json

/**
 * The profile screen: a section's profile, or the signed-in account's when opened without one.
 */
class ProfileActivity : FlipboardActivity() {
    companion object {
        const val EXTRA_SECTION = "section"

        fun intent(context: Context, section: Section?): Intent = Intent(context, ProfileActivity::class.java).apply {
            if (section != null) putExtra(EXTRA_SECTION, Json.encodeToString(Section.serializer(), section))
        }
    }
}
