/*
 * A text view showing one topic as a tag; setTopicText replaces its whole text with the topic.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A topic shown as a tag. */
class TopicTagView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setTopicText(topic: String) {
        text = topic
    }
}
