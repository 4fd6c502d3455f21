package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import flipboard.core.R

/** An account's name, followed by the verified badge when the account has a verified type. */
class UsernameTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setVerifiedType(verifiedType: String?) {
        // Any non-null type puts the badge after the text; null removes it, because 0 means no
        // drawable.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (verifiedType != null) R.drawable.search_verified_badge else 0, 0)
    }
}
