/*
 * The token request starts in onCreate, before the dialog is shown, and UserModel answers through
 * the OnetimeTokenListener methods. Each answer moves to the UI thread and reaches the host only
 * if it is still attached. Success and failure dismiss the dialog themselves. A cancel by the user
 * has already closed the dialog, so onCanceled only reports.
 */
package jp.welvovan.karte.ui.fragment.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.welvovan.karte.R
import jp.welvovan.karte.models.UserModel

/**
 * Progress dialog that asks the server for a one-time token (UserModel.getOnetimeToken, with the
 * user's access token from the arguments) and reports the outcome to its host activity, which
 * implements GetOnetimeTokenProgressDialogFragmentCallback: the token, a failure (dismissed), or a
 * cancel by the user.
 */
class GetOnetimeTokenProgressDialogFragment : DialogFragment(), UserModel.OnetimeTokenListener {

    /**
     * One model per fragment instance, with this fragment as its listener.
     */
    private val userModel = UserModel()

    /**
     * The host is read on each use, so a host that lacks the interface, or a detached fragment,
     * gets no calls.
     */
    private val callback: GetOnetimeTokenProgressDialogFragmentCallback?
        get() = activity as? GetOnetimeTokenProgressDialogFragmentCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userModel.setOnetimeTokenListener(this)
        // A fragment recreated from saved state runs onCreate again and starts a new request. A
        // missing token is sent as an empty string.
        userModel.getOnetimeToken(requireContext(), requireArguments().getString(KEY_ACCESS_TOKEN).orEmpty())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 16 dp in pixels, so density 2.0 gives 32 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                setPadding(padding, 0, 0, 0)
                setText(R.string.share_progress_message)
            })
        }
        // Cancellation follows the fragment's isCancelable set in newInstance, not this builder.
        return AlertDialog.Builder(requireContext()).setView(content).create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // The canceled call reports back through onCanceled.
        userModel.cancelOnetimeTokenCall()
    }

    override fun onSuccess(onetimeToken: String) {
        // activity is null once the fragment is detached, and the result is then dropped.
        activity?.runOnUiThread {
            // dismissAllowingStateLoss closes the dialog even after the host has saved its state.
            dismissAllowingStateLoss()
            callback?.onTokenReceived(onetimeToken)
        }
    }

    override fun onFailed() {
        activity?.runOnUiThread {
            dismissAllowingStateLoss()
            callback?.onProgressDismissed()
        }
    }

    override fun onCanceled() {
        activity?.runOnUiThread {
            callback?.onProgressCancelled()
        }
    }

    companion object {
        const val TAG = "GetOnetimeTokenProgressDialogFragment"
        private const val KEY_ACCESS_TOKEN = "access_token"

        @JvmStatic
        fun newInstance(accessToken: String, isCancelable: Boolean): GetOnetimeTokenProgressDialogFragment =
            GetOnetimeTokenProgressDialogFragment().apply {
                arguments = Bundle().apply { putString(KEY_ACCESS_TOKEN, accessToken) }
                // When false, back presses and outside taps do not cancel the dialog, so onCancel
                // is not reached that way.
                this.isCancelable = isCancelable
            }
    }
}
