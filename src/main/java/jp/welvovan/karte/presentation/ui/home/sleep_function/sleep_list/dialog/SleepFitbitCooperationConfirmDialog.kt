/*
 * Shows a title-less confirmation dialog. Its setting button reports onSettingConfirmed to the
 * host activity, and its cancel button is handled by SleepFitbitCooperationClickListener. onAttach
 * must run first, because it binds the activity to the lateinit listener that the setting button
 * reads. A host that does not implement OnSleepFitbitCooperationConfirmListener therefore fails
 * when the dialog attaches. onCreateDialog configures the window, sets the inflated layout as its
 * content and then wires both buttons.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogSleepFitbitCooperationConfirmBinding as SleepFitbitCooperationConfirmBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setOnSafeClickListener
import listener.SleepFitbitCooperationClickListener
import util.WindowUtils

class SleepFitbitCooperationConfirmDialog : DialogFragment() {

    interface OnSleepFitbitCooperationConfirmListener {
        fun onSettingConfirmed(dialog: SleepFitbitCooperationConfirmDialog)
        fun onDismissRequested(dialog: SleepFitbitCooperationConfirmDialog)
    }

    lateinit var listener: OnSleepFitbitCooperationConfirmListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity!! !is OnSleepFitbitCooperationConfirmListener) {
            throw ClassCastException("this is not ${OnSleepFitbitCooperationConfirmListener::class.java.simpleName}.")
        }
        listener = activity as OnSleepFitbitCooperationConfirmListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.let {
            // This must come before setContentView, because Android refuses window feature
            // requests after content has been added.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
        val binding: SleepFitbitCooperationConfirmBinding = DataBindingUtil.inflate(
            LayoutInflater.from(activity),
            R.layout.dialog_sleep_fitbit_cooperation_confirm,
            null,
            false
        )

        dialog.setContentView(binding.root)
        dialog.window?.let { WindowUtils.configureWindow(0, it) }

        binding.cancelButton.setOnClickListener(SleepFitbitCooperationClickListener(this, 1))

        // The callback fires before dismiss, so the listener receives the dialog while it is still
        // showing.
        binding.settingButton.setOnSafeClickListener {
            listener.onSettingConfirmed(this)
            this.dismiss()
        }

        // Back presses and outside taps close the dialog without calling any listener method.
        isCancelable = true

        return dialog
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
