package start

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.search.SearchActivity
import flipboard.core.R
import flipboard.service.FlipboardManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.FlapStubServer
import stubs.server.putTrendingSearches
import testing.waitFor

/**
 * Opens the search screen against the API server stand-in, signed in as user 1001, and prints
 * what it shows: the suggestions, the type-ahead list for "spa", the results for "space".
 */
@RunWith(RobolectricTestRunner::class)
class SearchStart {
    @Test
    fun start() {
        val server = FlapStubServer().start()
        val prefs = FlipboardManager.instance.preferences
        server.signIn(prefs, "1001")
        server.putTrendingSearches(prefs)
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val activity = controller.get()
        val lists = activity.findViewById<FrameLayout>(R.id.search_content)!!
        // Child 0 holds the suggestions, 1 the type-ahead list and 2 the results.
        fun list(index: Int) = lists.getChildAt(index) as RecyclerView
        val query = activity.findViewById<EditText>(R.id.search_query)!!
        printScreen("Search, empty query", activity.rootView)

        query.setText("spa")
        // More than one child means rows arrived past the first.
        waitFor { list(1).childCount > 1 }
        printScreen("Typed \"spa\"", activity.rootView)

        query.setText("space")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = list(2)
        // Type 9 rows are stories, so one being present means the results have come in.
        waitFor { (0 until results.adapter!!.itemCount).any { results.adapter!!.getItemViewType(it) == 9 } }
        printScreen("Submitted \"space\"", activity.rootView)
        // Scrolling to the last story loads the next page, until the feed has no more.
        waitFor {
            // Recomputed on every try, because each loaded page moves the last position.
            val last = results.adapter!!.itemCount - 1
            results.scrollToPosition(last)
            results.adapter!!.getItemViewType(last) == 9 && results.findViewHolderForAdapterPosition(last) != null
        }
        printScreen("Scrolled to the last story", activity.rootView)
        controller.destroy()
        server.stop()
    }
}
