/*
 * Shows an untitled custom dialog built from a data-binding layout, with a message passed to the
 * companion's show through the fragment arguments. appSettingButton only closes the dialog, while
 * settingButton first calls onSettingsRequested on the host activity, which onAttach requires to
 * implement OnPermissionDeniedAskAgainListener. show adds the fragment under a fixed tag only when
 * none is already attached.
 */
package jp.welvovan.karte.presentation.ui.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import databinding.DialogPermissionDeniedAskAgainBinding as PermissionDeniedAskAgainBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setOnClickAction
import util.WindowUtils

class PermissionDeniedAskAgainDialog : DialogFragment() {

    interface OnPermissionDeniedAskAgainListener {
        fun onSettingsRequested(dialog: PermissionDeniedAskAgainDialog)
    }

    /**
     * Falls back to "" when the arguments or the key are missing, so the description is blank
     * instead of crashing.
     */
    private val message: String by lazy { arguments?.getString("MESSAGE_KEY") ?: "" }

    lateinit var listener: OnPermissionDeniedAskAgainListener

    companion object {

        fun show(supportFragmentManager: FragmentManager, message: String) {
            PermissionDeniedAskAgainDialog().run {
                val tag = "PermissionDeniedAskAgainDialog"
                val bundle = Bundle().apply {
                    putString("MESSAGE_KEY", message)
                }
                arguments = bundle
                if (supportFragmentManager.findFragmentByTag(tag) == null) {
                    show(supportFragmentManager, tag)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val a = activity!!
        if (a !is OnPermissionDeniedAskAgainListener) {
            throw ClassCastException("this is not ${OnPermissionDeniedAskAgainListener::class.java.simpleName}.")
        }
        listener = a
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            Dialog(requireActivity()).also {
                // Window features must be requested before the setContentView below, otherwise the
                // window rejects the request.
                it.window?.requestFeature(Window.FEATURE_NO_TITLE)
                it.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

                val binding: PermissionDeniedAskAgainBinding =
                        DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_permission_denied_ask_again, null, false)
                it.setContentView(binding.root)
                it.window?.let { window -> WindowUtils.configureWindow(0, window) }

                binding.description.text = message

                binding.appSettingButton.setOnClickListener { dismiss() }

                // 設定ボタン押下でリスナーに通知してから閉じる
                binding.settingButton.setOnClickAction {
                    // this is the fragment, since also exposes the Dialog as it, and the listener
                    // gets it before dismiss runs.
                    listener.onSettingsRequested(this)
                    dismiss()
                }

                // Called on the fragment, not on the Dialog, so DialogFragment applies the flag to
                // the dialog when it is shown.
                setCancelable(true)
            }
}
