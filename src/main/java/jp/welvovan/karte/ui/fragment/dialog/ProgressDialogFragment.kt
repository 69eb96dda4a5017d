package jp.welvovan.karte.ui.fragment.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A spinner with an optional [message]; [cancelable] lets back close it. */
class ProgressDialogFragment(private val cancelableByUser: Boolean) : DialogFragment() {

    constructor() : this(false)

    var message: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = cancelableByUser
        val context = requireContext()
        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                text = message
                setPadding(padding, 0, 0, 0)
            })
        }
        return AlertDialog.Builder(context).setView(content).create()
    }
}
