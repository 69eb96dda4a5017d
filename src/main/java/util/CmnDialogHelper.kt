package util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes

/** The app's plain alerts. */
object CmnDialogHelper {
    /**
     * [message] with a positive button and, when [negativeId] is given, a negative one; [callback] gets
     * (positive, negative, canceled).
     */
    @JvmStatic
    fun showDialog(context: Context, message: String, positiveId: Int, negativeId: Int?, callback: (Boolean, Boolean, Boolean) -> Unit) {
        val builder = AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(positiveId, DialogPositiveListener(callback))
            .setOnCancelListener(CancelClickListener(callback))
        if (negativeId != null) builder.setNegativeButton(negativeId) { _, _ -> callback(false, true, false) }
        builder.show()
    }

    /** Asks whether to open [url] in the browser: [positive] opens it and calls [onPositive], [negative] closes the dialog. */
    @JvmStatic
    fun showConfirmDialog(activity: Activity, url: String, title: String, message: String, @StringRes positive: Int, @StringRes negative: Int, onPositive: (DialogInterface, Int) -> Unit) {
        androidx.appcompat.app.AlertDialog.Builder(activity)
            .setTitle(title.ifEmpty { null })
            .setMessage(message)
            .setPositiveButton(positive) { dialog, which ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                onPositive(dialog, which)
            }
            .setNegativeButton(negative, null)
            .show()
    }
}
