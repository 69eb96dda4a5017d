/*
 * Keyboard hiding through InputMethodManager, which needs only a window token, so any view of the
 * window will do.
 */
package ld

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/** Soft keyboard helpers. */
object KeyboardUtils {
    /** Closes the soft keyboard of the activity's focused view, if it is open. */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        // With no focused view, the decor view's token is used; with no window either, nothing is
        // done.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Same as [hideKeyboard]. */
    @JvmStatic
    fun hide(activity: Activity) = hideKeyboard(activity)
}

/** Closes the soft keyboard that [view] opened. */
fun Activity.hideKeyboard(view: android.view.View) = util.ToastHelper.hideKeyboard(view)
