package flipboard.gui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A child view looked up on first use. */
fun <T : View> View.bindView(id: Int): Lazy<T> = lazy { findViewById<T>(id)!! }

/**
 * Works like View.bindView, but through the holder's itemView. The !! throws on first access when
 * the id is missing.
 */
fun <T : View> RecyclerView.ViewHolder.bindView(id: Int): Lazy<T> = lazy { itemView.findViewById<T>(id)!! }

/** A dimension resource in pixels, read on first use. */
fun View.bindDimen(id: Int): Lazy<Int> = lazy { resources.getDimensionPixelSize(id) }
