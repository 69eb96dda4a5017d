/*
 * Puts short messages in front of the user in two ways: the fixed "no network" text as a Snackbar
 * from a view, and any text as a Toast from a context. Every view-taking name ends in show(view),
 * and every context-taking name ends in a short or long Toast, so they differ only in name.
 * hideKeyboard is the one call that shows nothing.
 */
package util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import jp.welvovan.karte.R

/** Short messages on the screen the user is on. */
object ToastHelper {
    /** Tells the user that the network could not be reached, at the foot of the given root view. */
    @JvmStatic
    fun show(view: View?) {
        // A null view shows nothing, so callers may pass a view that is absent.
        view ?: return
        // Snackbar.make walks up from view to a parent that can hold the bar, so any view in the
        // screen's tree will do.
        Snackbar.make(view, R.string.msg_error_toast_network, Snackbar.LENGTH_SHORT).show()
    }

    /** Closes the soft keyboard that [view] holds. */
    @JvmStatic
    fun hideKeyboard(view: View) {
        // hideSoftInputFromWindow needs the window token, so view has to be attached to a window.
        // Flag 0 asks for no special hiding mode.
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Same message as [show]: the network could not be reached. */
    @JvmStatic
    fun showNoNetworkToast(view: View?) = show(view)

    /** Same as [show]: the network could not be reached. */
    @JvmStatic
    fun showNetworkErrorToast(view: View?) = show(view)

    /** Same as [show]. */
    @JvmStatic
    fun showNetworkError(view: View?) = show(view)

    /** Same as [show]: the network could not be reached. */
    @JvmStatic
    fun showNoNetwork(view: View?) = show(view)


    /** Shows an error message as a long toast. */
    @JvmStatic
    fun showError(context: Context, message: String) {
        // Toasts need a thread with a Looper, which the main thread has.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** A short toast with [message]. */
    @JvmStatic
    fun show(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Same as [show] with a context: a short toast with [message]. */
    @JvmStatic
    fun showMessage(context: Context, message: String) = show(context, message)

    /** Same as [show]: the "no network" message on the given root view. */
    @JvmStatic
    fun showSnackbar(view: View?) = show(view)

    /** Same as [show]: the "no network" message on the given root view. */
    @JvmStatic
    fun toast(view: View?) = show(view)
}

/** The "no network" message at the foot of this root view. */
fun View.showSnackbar() = ToastHelper.show(this)

/** A short toast with [message]. */
fun Activity.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
