package jp.welvovan.karte.utils

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

/** App-wide event bus on RxJava: posted events go to every current subscriber. */
object Bus {
    private val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        subject.onNext(event)
    }

    /** The posted events of [type]. */
    fun <T : Any> listen(type: Class<T>): Observable<T> = subject.ofType(type)

    /** The posted events, for subscribers to pick their types from. */
    val bus: Observable<Any> get() = subject

    /** Same as [bus]. */
    val events: Observable<Any> get() = subject

    private val subscriptions = HashMap<Any, CompositeDisposable>()

    /** Keeps a subscription of [owner] until [unregister] is called for it. */
    fun register(owner: Any, disposable: Disposable) {
        synchronized(subscriptions) { subscriptions.getOrPut(owner) { CompositeDisposable() }.add(disposable) }
    }

    /** Ends the subscriptions kept for [owner]. */
    fun unregister(owner: Any) {
        synchronized(subscriptions) { subscriptions.remove(owner) }?.dispose()
    }
}
