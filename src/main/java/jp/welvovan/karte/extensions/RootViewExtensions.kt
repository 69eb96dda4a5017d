package jp.welvovan.karte.extensions

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/** The root of the screen's content (the view set with setContentView), or null before there is one. */
fun Activity.findRootView(): View? =
    findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

/** Same as [findRootView]. */
val Activity.rootView: View?
    get() = findRootView()
