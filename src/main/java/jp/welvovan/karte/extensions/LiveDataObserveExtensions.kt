package jp.welvovan.karte.extensions

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner

/** Runs [action] with each non-null value [liveData] emits while [owner] is active. */
fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, action: (T) -> Unit) {
    liveData.observe(owner) { value -> value?.let(action) }
}

/** Runs [action] with each non-null value the LiveData emits while [owner] is active. */
fun <T> LiveData<T>.observeData(owner: LifecycleOwner, action: (T) -> Unit) = observe(this, owner, action)

/** Runs [action] with each non-null value the LiveData emits while [owner] is active. */
fun <T> LiveData<T>.observeValue(owner: LifecycleOwner, action: (T) -> Unit) = observe(this, owner, action)

/** This many density-independent pixels, in pixels. */
val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()
