package jp.welvovan.karte.extensions

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

/** The activity's content view (android.R.id.content), where snackbars are shown; null before setContentView. */
fun Activity.findRootView(): View? = findViewById(android.R.id.content)

/** The given activity's content view; see [Activity.findRootView]. */
@JvmName("findRootViewOf")
fun findRootView(activity: Activity): View? = activity.findRootView()

/** Same as [findRootView]. */
val Activity.rootView: View?
    get() = findRootView()

/** Same as [findRootView]. */
@JvmName("rootViewOf")
fun Activity.getRootView(): View? = findRootView()

/** The content view of the activity this fragment is in; null when it is not attached. */
fun Fragment.findRootView(): View? = activity?.findRootView()
