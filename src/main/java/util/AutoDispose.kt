package util

import io.reactivex.rxjava3.disposables.Disposable
import jp.welvovan.karte.utils.Bus

/** Keeps this subscription until [owner] calls Bus.unregister(owner) (screens do in onDestroy). */
fun Disposable.autoDispose(owner: Any) = Bus.register(owner, this)
