/*
 * Builds and shows alert dialogs that report the user's choice through boolean callbacks. The
 * three-flag variant uses the framework AlertDialog and the shared listener classes. The two-flag
 * variants use the AppCompat AlertDialog, which needs a context with an AppCompat theme. The
 * Same-as methods only forward.
 */
package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import android.app.AlertDialog

/** The app's plain alerts. */
object CmnDialogHelper {
    /**
     * [message] with a positive button and, when [negativeId] is given, a negative one; [callback] gets
     * (positive, negative, canceled).
     */
    @JvmStatic
    fun showDialog(context: Context, message: String, positiveId: Int, negativeId: Int?, callback: (Boolean, Boolean, Boolean) -> Unit) {
        // Button presses report (true, false, false) or (false, true, false), while Back or a
        // touch outside reports (false, false, true). Each close by the user gives one of these.
        val builder = AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(positiveId, DialogPositiveListener(callback))
            .setOnCancelListener(CancelClickListener(callback))
        // A null negativeId leaves the dialog with the positive button only.
        if (negativeId != null) builder.setNegativeButton(negativeId) { _, _ -> callback(false, true, false) }
        builder.show()
    }

    /** A titled message with an OK button. */
    @JvmStatic
    fun showMessageDialog(context: Context, @StringRes title: Int, message: String?, callback: (Boolean, Boolean) -> Unit) =
        showDialog(context, title, message, callback)

    /** Same as [showMessageDialog]. */
    @JvmStatic
    fun showDialog(context: Context, @StringRes title: Int, message: String?, callback: (Boolean, Boolean) -> Unit) {
        // OK reports (true, false) and a cancel reports (false, false). A null message shows the
        // title alone.
        androidx.appcompat.app.AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback(true, false) }
            .setOnCancelListener { callback(false, false) }
            .show()
    }

    /** Asks whether to open [url] in the browser; the positive button opens it. */
    @JvmStatic
    fun showUrlDialog(context: Context, url: String, title: String, message: String, @StringRes positive: Int,
                      @StringRes negative: Int, callback: (Boolean, Boolean) -> Unit) {
        // No cancel listener is set, so closing with Back or a touch outside calls no callback.
        androidx.appcompat.app.AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(positive) { _, _ ->
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                // The callback runs after startActivity, so when no app can open the link, the
                // thrown ActivityNotFoundException skips it.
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
