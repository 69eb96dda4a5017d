/*
 * Lifecycle-bound LiveData observers that skip null values, under several names that all behave
 * like observeEvent. The top-level observeEvent compiles to the same static signature as the
 * extension, so @JvmName renames it.
 */
package jp.welvovan.karte.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Runs [action] with each non-null value the LiveData emits while [owner] is active. */
fun <T> LiveData<T>.observeEvent(owner: LifecycleOwner, action: (T) -> Unit) {
    // Calls LiveData's member observe, which outranks extensions; a null value set on the LiveData
    // never reaches action.
    observe(owner) { value -> value?.let(action) }
}

/** Runs [action] with each non-null value the LiveData emits while [owner] is active. */
fun <T> LiveData<T>.observeLiveData(owner: LifecycleOwner, action: (T) -> Unit) {
    // Each call adds a new observer, so calling twice with one owner runs action twice per value.
    observe(owner) { value -> value?.let(action) }
}

/** Same as [observeEvent]. */
fun <T> LiveData<T>.observeValue(owner: LifecycleOwner, action: (T) -> Unit) = observeEvent(owner, action)
/** Runs [action] with each non-null value [liveData] emits while [owner] is active. */
fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, action: (T) -> Unit) = liveData.observeEvent(owner, action)

/** Same as [observe]. */
@JvmName("observeEventOf")
fun <T> observeEvent(liveData: LiveData<T>, owner: LifecycleOwner, action: (T) -> Unit) = liveData.observeEvent(owner, action)
