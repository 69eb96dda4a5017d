/*
 * Shows the disease statuses as a list and reports the tapped one to the host activity. onAttach
 * binds the host as the listener. onCreateDialog passes the previously selected ID to
 * SelectDiseasesStatusController, together with a callback that reports the status and then
 * dismisses.
 */
package jp.welvovan.karte.presentation.ui.diseases.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogSelectDiseasesStatusBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseaseStatusType
import util.WindowUtils

class SelectDiseasesStatusDialog : DialogFragment() {
    interface OnSelectDiseasesStatusListener {
        fun onStatusSelected(
            dialog: SelectDiseasesStatusDialog,
            status: DiseaseStatusType
        )
    }

    companion object {
        private const val SELECTED_ID_KEY = "SELECTED_ID_KEY"
    }

    /**
     * Null only when there are no arguments. If arguments exist without this key, getInt yields 0,
     * and a status with ID 0 would show as selected.
     */
    private val selectedId by lazy { arguments?.getInt(SELECTED_ID_KEY) }

    lateinit var listener: OnSelectDiseasesStatusListener

    /**
     * The host activity must implement the listener, or attaching throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity!! as? OnSelectDiseasesStatusListener)?.also {
            listener = it
        } ?: throw ClassCastException("this is not ${OnSelectDiseasesStatusListener::class.java.simpleName}.")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        dialog.window?.let { WindowUtils.configureWindow(0, it) }
        val binding = DataBindingUtil.inflate<DialogSelectDiseasesStatusBinding>(LayoutInflater.from(activity), R.layout.dialog_select_diseases_status, null, false)
        dialog.setContentView(binding.root)

        SelectDiseasesStatusController(selectedId = selectedId) {
            listener.onStatusSelected(this, it)
            dismiss()
        }.apply {
            binding.statusList.setController(this)
            // The controller builds no rows until a build is requested, so this call fills the
            // list once the controller is attached.
            requestModelBuild()
        }

        // Cancel and back presses close the dialog without a listener call.
        binding.cancel.setOnClickListener { dismiss() }
        isCancelable = true
        return dialog
    }
}
