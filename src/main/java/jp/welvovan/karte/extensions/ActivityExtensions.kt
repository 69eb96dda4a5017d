package jp.welvovan.karte.extensions

import android.app.Activity
import android.view.View

/** The view that holds the activity's content (android.R.id.content), or null before setContentView. */
fun findRootView(activity: Activity): View? = activity.findViewById(android.R.id.content)

/** The activity's content view, see [findRootView]. */
val Activity.rootView: View?
    @JvmName("rootViewOf") get() = findRootView(this)

/** The activity's content view, see [findRootView]. */
fun Activity.getRootView(): View? = findRootView(this)
