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

    private val subscriptions = HashMap<Any, CompositeDisposable>()

    /** Keeps [disposable] until [owner] unregisters. */
    fun register(owner: Any, disposable: Disposable) {
        subscriptions.getOrPut(owner) { CompositeDisposable() }.add(disposable)
    }

    /** Ends the subscriptions [owner] registered. */
    fun unregister(owner: Any) {
        subscriptions.remove(owner)?.dispose()
    }
}
