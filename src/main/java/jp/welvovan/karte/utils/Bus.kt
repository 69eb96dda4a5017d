package jp.welvovan.karte.utils

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

/** App-wide event bus on RxJava: posted events go to every current subscriber. */
object Bus {
    val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    /** The posted events, to subscribe to (same as [subject]). */
    val events: Subject<Any> get() = subject

    /** Same as [events]. */
    val eventBus: Subject<Any> get() = subject

    private val subscriptions = HashMap<Any, CompositeDisposable>()

    fun post(event: Any) {
        subject.onNext(event)
    }

    /** Keeps [disposable] until [owner] unregisters. */
    @Synchronized
    fun register(owner: Any, disposable: Disposable) {
        subscriptions.getOrPut(owner) { CompositeDisposable() }.add(disposable)
    }

    /** Ends the subscriptions kept for [owner]. */
    @Synchronized
    fun unregister(owner: Any) {
        subscriptions.remove(owner)?.dispose()
    }

    /** Same as [unregister]. */
    fun unBindAll(owner: Any) = unregister(owner)
}

/** Keeps this subscription on the [Bus] until [owner] unregisters. */
fun Disposable.autoDispose(owner: Any) = Bus.register(owner, this)

/** Same as [autoDispose]. */
fun Disposable.addTo(owner: Any) = Bus.register(owner, this)
