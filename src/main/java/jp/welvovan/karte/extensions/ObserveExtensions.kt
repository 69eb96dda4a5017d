/*
 * Lifecycle-aware LiveData observation that drops nulls, under three names, plus view helpers: an
 * infix click setter and nullable lookups of a fragment's own view and of its activity's content
 * view.
 */
package jp.welvovan.karte.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Runs [action] with each non-null value the LiveData emits while [owner] is active. */
fun <T> LiveData<T>.observe(owner: LifecycleOwner, action: (T) -> Unit) {
    // Resolves to LiveData's member observe, since members outrank this same-named extension; the
    // explicit T? takes the raw nullable value so nulls can be dropped.
    observe(owner) { value: T? -> value?.let(action) }
}

/** Same as [observe]. */
fun <T> LiveData<T>.observeData(owner: LifecycleOwner, action: (T) -> Unit) = observe(owner, action)

/** Same as [observe]. */
fun <T> LiveData<T>.observeWith(owner: LifecycleOwner, action: (T) -> Unit) = observe(owner, action)

/** Sets the click listener (infix: `button onClick listener`). */
infix fun View.onClick(listener: View.OnClickListener) = setOnClickListener(listener)

/** The fragment's view, or null when it has none (not created yet, or destroyed). */
fun Fragment.fragmentView(): View? = view

/** The host activity's content view, where snackbars are shown; null when not attached. */
fun Fragment.rootView(): View? = activity?.rootView
