/*
 * Shows a bottom sheet with update and delete actions for a sleep record and forwards the chosen
 * action to the host activity. onAttach stores the activity as the listener, and the views built
 * in onCreateView call into it. Each button notifies the listener first and then dismisses the
 * sheet.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.DialogSleepDetailBottomSheetBinding as SleepDetailBottomSheetBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setOnSafeClickListener

class SleepDetailBottomSheetDialog : BottomSheetDialogFragment() {

    interface OnSleepDetailBottomSheetListener {
        fun onUpdateClicked(dialog: SleepDetailBottomSheetDialog)
        fun onDeleteClicked(dialog: SleepDetailBottomSheetDialog)
    }

    lateinit var listener: OnSleepDetailBottomSheetListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity must implement OnSleepDetailBottomSheetListener, or attaching throws
        // ClassCastException.
        if (activity!! !is OnSleepDetailBottomSheetListener) {
            throw ClassCastException("this is not ${OnSleepDetailBottomSheetListener::class.java.simpleName}.")
        }
        listener = activity as OnSleepDetailBottomSheetListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment adds the returned root to the container
        // itself.
        val binding: SleepDetailBottomSheetBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_sleep_detail_bottom_sheet,
            container,
            false
        )

        binding.update.setOnSafeClickListener {
            listener.onUpdateClicked(this)
            this.dismiss()
        }

        binding.delete.setOnSafeClickListener {
            listener.onDeleteClicked(this)
            this.dismiss()
        }

        return binding.root
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
