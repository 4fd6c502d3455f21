package rx

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/** An event bus: each posted event goes to every current subscriber, from any thread. */
class RxBus<T : Any> {
    /**
     * toSerialized lets post be called from several threads at once. Events posted before a
     * subscription are not replayed.
     */
    private val subject = PublishSubject.create<T>().toSerialized()

    fun post(event: T) = subject.onNext(event)

    fun toObservable(): Observable<T> = subject
}
