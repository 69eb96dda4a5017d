package util

import android.app.AlertDialog
import android.content.Context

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
}
