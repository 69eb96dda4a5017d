package util

import io.reactivex.rxjava3.disposables.Disposable
import jp.welvovan.karte.utils.Bus

/** Keeps this subscription until Bus.unregister(owner), which the owning screen calls in onDestroy. */
fun Disposable.autoDispose(owner: Any) = Bus.register(owner, this)

/** Same as [autoDispose]. */
fun disposeOnDestroy(disposable: Disposable, owner: Any) = disposable.autoDispose(owner)
