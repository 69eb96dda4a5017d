/*
 * Two more names for lifecycle-bound observation that skips null values; both register through
 * LiveData's member observe.
 */
package jp.welvovan.karte.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Runs action with each non-null value the LiveData holds while owner is active. */
fun <T> LiveData<T>.subscribe(owner: LifecycleOwner, action: (T) -> Unit) {
    // The observer is removed when owner is destroyed, so callers never unregister it.
    observe(owner) { value -> value?.let(action) }
}

/** Runs action with each non-null value the LiveData takes while owner is active. */
fun <T> LiveData<T>.observeChanges(owner: LifecycleOwner, action: (T) -> Unit) {
    observe(owner) { value -> value?.let(action) }
}
