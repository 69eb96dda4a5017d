package util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** The app's plain AlertDialogs. */
object CmnDialogHelper {

    /** Asks whether to open [url] in the browser: [positive] opens it and calls [onPositive], [negative] closes the dialog. */
    @JvmStatic
    fun showConfirmDialog(activity: Activity, url: String, title: String, message: String, @StringRes positive: Int, @StringRes negative: Int, onPositive: (DialogInterface, Int) -> Unit) {
        AlertDialog.Builder(activity)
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
