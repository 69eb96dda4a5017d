/*
 * Asks for confirmation and hands the DiseasesInfoState it was given back to the host activity.
 * Launcher.show stores the state parcelable in the arguments and shows the dialog. The state is
 * unpacked only when the delete button is pressed. The cancel button or a back press dismisses the
 * dialog without any callback.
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
import androidx.fragment.app.FragmentManager
import bundle.BundleUtils
import databinding.DialogDiseasesDeleteConfirmBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState
import util.WindowUtils

class DiseasesDeleteConfirmDialog : DialogFragment() {
    interface OnDiseasesDeleteConfirmListener {
        fun onDeleteConfirmed(
            dialog: DiseasesDeleteConfirmDialog,
            state: DiseasesInfoState,
        )
    }

    companion object {
        private const val STATE_KEY = "STATE_KEY"
    }

    /**
     * Unpacked lazily on the first delete tap. requireArguments throws if there are no arguments,
     * and the cast to the non-null type throws if the stored value is missing or is not a
     * DiseasesInfoState.
     */
    private val state by lazy {
        BundleUtils.getParcelableCompat(requireArguments(), STATE_KEY) as DiseasesInfoState
    }

    lateinit var listener: OnDiseasesDeleteConfirmListener

    /**
     * The host activity must implement the listener, or attaching fails with ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity!! as? OnDiseasesDeleteConfirmListener)?.also {
            listener = it
        } ?: throw ClassCastException("this is not ${OnDiseasesDeleteConfirmListener::class.java.simpleName}.")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        dialog.window?.let { WindowUtils.configureWindow(0, it) }
        val binding = DataBindingUtil.inflate<DialogDiseasesDeleteConfirmBinding>(LayoutInflater.from(activity), R.layout.dialog_diseases_delete_confirm, null, false)
        dialog.setContentView(binding.root)
        binding.delete.setOnClickListener {
            listener.onDeleteConfirmed(this, state)
            dismiss()
        }

        binding.cancel.setOnClickListener {
            dismiss()
        }
        // Back presses close the dialog like the cancel button does, with no listener call.
        isCancelable = true
        return dialog
    }

    object Launcher {
        fun show(
            supportFragmentManager: FragmentManager,
            state: DiseasesInfoState,
        ) {
            with(supportFragmentManager) {
                // Each call shows a new instance under the class simple name tag, without looking
                // for an existing one.
                DiseasesDeleteConfirmDialog().also { dialog ->
                    val args = Bundle()
                    args.putParcelable(STATE_KEY, state)
                    dialog.arguments = args

                    dialog.show(supportFragmentManager, DiseasesDeleteConfirmDialog::class.java.simpleName)
                }
            }
        }
    }
}
