/*
 * Shows a modal alert reporting an authentication session error, with one positive button handled
 * by AuthErrorRetryListener. The companion's show adds a new instance under a fixed tag only when
 * none is already attached, so repeated calls leave one dialog. onAttach requires the host
 * activity to implement OnAuthErrorListener and stores it in listener.
 */
package jp.welvovan.karte.presentation.ui.common.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.welvovan.karte.R

class AuthErrorDialog : DialogFragment() {
    interface OnAuthErrorListener {
        fun onAuthError(dialog: AuthErrorDialog)
    }

    lateinit var listener: OnAuthErrorListener

    companion object AuthErrorDialogLauncher {
        /** The launcher under the name another screen gives it. */
        val defaultValue get() = this

        /**
         * @param supportFragmentManager DialogFragmentを表示させるFragmentManager
         */
        fun show(supportFragmentManager: FragmentManager) {
            AuthErrorDialog().run {
                val fragmentTag = "AuthErrorDialog"
                val bundle = Bundle().apply {
                }
                arguments = bundle
                if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
                    show(supportFragmentManager, fragmentTag)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val a = activity!!
        // A host that doesn't implement the interface fails here at attach time rather than at the
        // first callback.
        if (a !is OnAuthErrorListener) {
            throw ClassCastException("this is not ${OnAuthErrorListener::class.java.simpleName}.")
        }
        listener = a
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(context)
                .setMessage(R.string.auth_session_error)
                .setPositiveButton(R.string.dialog_session_expired_view_positive, AuthErrorRetryListener(this))
                .setCancelable(false)
                .create()

        // DialogFragment pushes this flag onto its dialog, overriding the builder's setting, so
        // both are needed to block back press and outside taps.
        isCancelable = false
        return dialog
    }
}
