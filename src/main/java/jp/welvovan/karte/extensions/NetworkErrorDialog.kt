/*
 * Shows a one-message alert dialog saying the network cannot be reached.
 */
package jp.welvovan.karte.extensions

import androidx.fragment.app.FragmentActivity
import jp.welvovan.karte.R
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment

/** The dialog shown when the network cannot be reached. */
fun showNetworkErrorDialog(activity: FragmentActivity) {
    // The fragment tag is the class's simple name, the same for every dialog shown this way.
    AlertDialogFragment().apply {
        message = activity.getString(R.string.msg_error_toast_network)
    }.show(activity.supportFragmentManager, AlertDialogFragment::class.java.simpleName)
}
