/*
 * Small view helpers: colors from resources or theme attributes, a text setter that hides empty
 * text views, a tint filter, and Rx scheduling for background work. ViewUtils offers the same
 * extensions as plain functions.
 */
package extensions

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import common.getThemeColor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

fun Context.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/** Shows [text], or hides the view when it is null or empty. */
fun TextView.setTextOrGone(text: CharSequence?) {
    this.text = text
    // Empty text hides the view too, so a view given an empty string takes no layout space.
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/**
 * SRC_IN keeps the drawable's alpha and replaces its color, so an icon is tinted to color
 * throughout.
 */
fun colorFilter(color: Int): ColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

/** Work on the io scheduler, results on the main thread. */
fun <T : Any> Observable<T>.applySchedulers(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

object ViewUtils {
    fun getColorCompat(context: Context, colorRes: Int): Int = context.getColorCompat(colorRes)

    fun getThemeColor(context: Context, attr: Int): Int = context.getThemeColor(attr)

    fun setTextOrGone(view: TextView, text: CharSequence?) = view.setTextOrGone(text)
}
