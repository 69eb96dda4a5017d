/*
 * View helpers: three names for showing or hiding a view, a dp-to-pixel conversion that truncates
 * (3 dp at density 2.625 gives 7.875, so 7) and the activity's focused view.
 */
package jp.welvovan.karte.extensions

import android.content.res.Resources
import android.view.View

/** Shows the view when [visible] is true, else removes it from the layout (GONE). */
fun View.setVisibility(visible: Boolean) {
    // Hidden always means GONE, never INVISIBLE, so the view frees its space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Same as [setVisibility]. */
fun View.visible(isVisible: Boolean) = setVisibility(isVisible)

/** This many dp in pixels of the device's display. */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/** Same as [setVisibility]. */
fun View.setVisible(isVisible: Boolean) = setVisibility(isVisible)

/** The view that has the focus in [activity], if any. */
fun currentFocusView(activity: android.app.Activity): View? = activity.currentFocus
