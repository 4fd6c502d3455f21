package start

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Prints the text of every visible TextView under [view], in layout order, one a line. */
fun printScreen(title: String, view: View) {
    println("== $title")
    fun walk(v: View, depth: Int) {
        // A hidden view hides its whole subtree, so its children are skipped.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) println("  ".repeat(depth) + v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
    }
    walk(view, 0)
}
