package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** The app's plain alert dialogs; each calls back with (positive tapped, negative tapped). */
object CmnDialogHelper {

    /** A titled message with an OK button. */
    @JvmStatic
    fun showMessageDialog(context: Context, @StringRes title: Int, message: String?, callback: (Boolean, Boolean) -> Unit) =
        showDialog(context, title, message, callback)

    /** Same as [showMessageDialog]. */
    @JvmStatic
    fun showDialog(context: Context, @StringRes title: Int, message: String?, callback: (Boolean, Boolean) -> Unit) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback(true, false) }
            .setOnCancelListener { callback(false, false) }
            .show()
    }

    /** Asks whether to open [url] in the browser; the positive button opens it. */
    @JvmStatic
    fun showUrlDialog(context: Context, url: String, title: String, message: String, @StringRes positive: Int,
                      @StringRes negative: Int, callback: (Boolean, Boolean) -> Unit) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(positive) { _, _ ->
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                callback(true, false)
            }
            .setNegativeButton(negative) { _, _ -> callback(false, true) }
            .show()
    }

    /** Same as [showUrlDialog]. */
    @JvmStatic
    fun showConfirmDialog(context: Context, url: String, title: String, message: String, @StringRes positive: Int,
                          @StringRes negative: Int, callback: (Boolean, Boolean) -> Unit) =
        showUrlDialog(context, url, title, message, positive, negative, callback)
}
