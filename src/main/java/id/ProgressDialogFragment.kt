/*
 * Shows one indeterminate ProgressDialog whose cancel behavior follows a single flag.
 */
package id

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A progress dialog that shows [message] with a spinner while a call runs. The screen keeps one
 * instance and shows and dismisses it as its calls start and end.
 */
class ProgressDialogFragment(private val isNonCancelable: Boolean) : DialogFragment() {

    /**
     * The fragment manager uses this no-argument form when it recreates the fragment, which makes
     * the dialog non-cancelable.
     */
    constructor() : this(true)

    /** The text shown next to the spinner. */
    var message: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // isCancelable covers the back key and setCanceledOnTouchOutside covers taps outside; both
        // come from the same flag.
        isCancelable = !isNonCancelable
        @Suppress("DEPRECATION")
        return ProgressDialog(requireContext()).apply {
            isIndeterminate = true
            setMessage(message)
            setCanceledOnTouchOutside(!isNonCancelable)
        }
    }
}
