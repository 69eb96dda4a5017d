package util

import android.view.View
import com.google.android.material.snackbar.Snackbar
import jp.welvovan.karte.R

/** Short messages on the screen the user is on. */
object ToastHelper {
    /** Tells the user that the network could not be reached, at the foot of the given root view. */
    @JvmStatic
    fun show(view: View?) {
        view ?: return
        Snackbar.make(view, R.string.msg_error_toast_network, Snackbar.LENGTH_SHORT).show()
    }

    /** Same message as [show]: the network could not be reached. */
    @JvmStatic
    fun showNoNetworkToast(view: View?) = show(view)
}
