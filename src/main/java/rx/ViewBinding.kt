/*
 * Ends an Observable when its view is detached from its window.
 */
package rx

import android.view.View
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.CompletableSubject

/** Ends the subscription when [view] leaves its window. */
fun <T : Any> Observable<T>.bind(view: View): Observable<T> {
    val detached = CompletableSubject.create()
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        // The first detach completes the subject and ends the stream for good; attaching the view
        // again does not restart it.
        override fun onViewDetachedFromWindow(v: View) = detached.onComplete()
    })
    return takeUntil(detached.toObservable<Any>())
}
