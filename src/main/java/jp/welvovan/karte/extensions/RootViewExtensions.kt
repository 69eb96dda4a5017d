package jp.welvovan.karte.extensions

import android.app.Activity
import android.view.View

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
