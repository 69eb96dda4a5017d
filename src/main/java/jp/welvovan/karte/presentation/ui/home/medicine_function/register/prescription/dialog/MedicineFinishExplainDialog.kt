/*
 * Shows an explanation with a check box and a close button, and tells the host activity whether
 * the box was ticked when it is closed. The host must implement OnMedicineFinishExplainListener,
 * which onAttach stores. The close listener reads the box's checked state at that moment, calls
 * onExplainClosed, then dismisses.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog

import android.view.View
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogMedicineFinishExplainBinding
import util.WindowUtils
import jp.welvovan.karte.R

class MedicineFinishExplainDialog : DialogFragment() {

  /**
   * Filled in onAttach; a host that does not implement the interface makes onAttach throw instead.
   */
  var listener: OnMedicineFinishExplainListener? = null

  /**
   * アタッチ
   * @param context Context
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A missing activity throws from !!, and a host without the interface gets a
    // ClassCastException naming it.
    listener = activity!! as? OnMedicineFinishExplainListener ?: throw ClassCastException(
        "this is not ${OnMedicineFinishExplainListener::class.java.simpleName}.")
  }

  /**
   * ダイアログ生成
   * @return Dialog
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = Dialog(requireActivity())
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

    val binding = DataBindingUtil.inflate<DialogMedicineFinishExplainBinding>(
        LayoutInflater.from(activity), R.layout.dialog_medicine_finish_explain, null, false, null
    )
    dialog.setContentView(binding.root)
    dialog.window?.let { WindowUtils.configureWindow(0, it) }

    // The check listener only mirrors the box's state into isSelected; it reports nothing by
    // itself.
    val primaryClickListener = MedicineFinishExplainPrimaryClickListener(binding, 1)
    binding.checkButton.setOnClickListener(primaryClickListener)

    val dialogListener = MedicineFinishExplainClickListener(0, this, binding)
    binding.closeButton.setOnClickListener(dialogListener)

    // Closing by cancel, e.g. the back key, goes through neither listener, so onExplainClosed is
    // not called in that case.
    this.isCancelable = true

    return dialog
  }

  /**
   * 終了
   */
  interface OnMedicineFinishExplainListener {
    /**
     * bool carries the box's checked state at the moment the close button is pressed.
     */
    fun onExplainClosed(dialog: MedicineFinishExplainDialog, bool: Boolean)
  }

  companion object {
    const val NO_VALUE = 0
  }
}

/** The "don't show again" check: toggles its state. */
private class MedicineFinishExplainPrimaryClickListener(private val binding: DialogMedicineFinishExplainBinding, private val button: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // A CompoundButton toggles its checked state before the click listener runs, so isChecked
        // is already the new value here and selected ends up equal to it.
        binding.checkButton.isSelected = binding.checkButton.isChecked
    }
}

/** Close: tells the host whether the check is on, then closes the dialog. */
private class MedicineFinishExplainClickListener(private val button: Int, private val dialog: MedicineFinishExplainDialog, private val binding: DialogMedicineFinishExplainBinding) : View.OnClickListener {
    override fun onClick(v: View) {
        // The state is read at click time, so ticking and unticking several times sends only the
        // final state.
        dialog.listener?.onExplainClosed(dialog, binding.checkButton.isChecked)
        dialog.dismiss()
    }
}
