package jp.welvovan.karte.utils

import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

/** App-wide event bus on RxJava: posted events go to every current subscriber. */
object Bus {
    private val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        subject.onNext(event)
    }
}
