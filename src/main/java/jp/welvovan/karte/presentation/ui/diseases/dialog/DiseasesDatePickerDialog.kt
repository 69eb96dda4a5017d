/*
 * Shows a number picker for choosing either a year or a month and hands the chosen number back to
 * the host activity. Launcher.show packs the flags and the initial value into the arguments, and
 * lazy properties read them back. onAttach binds the host activity as the listener. The complete
 * button then reports isStart, isYear and the picked value before dismissing.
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
import databinding.DialogDiseasesDatePickerBinding
import jp.welvovan.karte.R
import org.threeten.bp.LocalDate
import util.WindowUtils

class DiseasesDatePickerDialog : DialogFragment() {
    /**
     * isStart and isYear come back unchanged, so one host can tell which of the four flag
     * combinations the value answers.
     */
    interface OnDiseasesDatePickerListener {
        fun onDatePicked(
            dialog: DiseasesDatePickerDialog,
            isStart: Boolean,
            isYear: Boolean,
            selectValue: Int
        )
    }

    companion object {
        private const val DEFAULT_VALUE = 0
        private const val IS_START_KEY = "IS_START_KEY"
        private const val IS_YEAR_KEY = "IS_YEAR_KEY"
        private const val SELECT_VALUE_KEY = "SELECT_VALUE_KEY"
    }

    /**
     * Read lazily, after Launcher.show has set the arguments; arguments!! throws if the fragment
     * was created without them.
     */
    private val isStart by lazy {
        arguments!!.getBoolean(IS_START_KEY, false)
    }
    private val isYear by lazy {
        arguments!!.getBoolean(IS_YEAR_KEY, false)
    }
    private val selectValue by lazy {
        arguments!!.getInt(SELECT_VALUE_KEY, DEFAULT_VALUE)
    }

    lateinit var listener: OnDiseasesDatePickerListener

    /**
     * If the host activity does not implement the listener, attaching throws ClassCastException,
     * so the complete button can rely on listener being set.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity!! as? OnDiseasesDatePickerListener)?.also {
            listener = it
        } ?: throw ClassCastException("this is not ${OnDiseasesDatePickerListener::class.java.simpleName}.")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        // requestFeature must run before setContentView below, since window features cannot be
        // requested once content exists.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        dialog.window?.let { WindowUtils.configureWindow(0, it) }
        val binding = DataBindingUtil.inflate<DialogDiseasesDatePickerBinding>(
            LayoutInflater.from(activity),
            R.layout.dialog_diseases_date_picker,
            null,
            false
        )
        dialog.setContentView(binding.root)
        binding.title.setText(if (isYear) R.string.diseases_datepicker_title_year else R.string.diseases_datepicker_title_month)
        // Year mode spans the current year Y and the 100 years before it, so Y-100..Y gives 101
        // entries; month mode spans 1..12.
        val start = if (isYear) LocalDate.now().year - 100 else 1
        val end = if (isYear) LocalDate.now().year else 12
        // The range is set first so that the labels, built from the same range, give exactly one
        // entry per value, e.g. 12 labels in month mode.
        binding.picker.apply {
            minValue = start
            maxValue = end
            wrapSelectorWheel = false
            // 数字ではなく任意の文字列にする
            displayedValues = (minValue..maxValue).map { "$it" }.toTypedArray()
            value = selectValue
        }
        binding.complete.setOnClickListener {
            listener.onDatePicked(this, isStart, isYear, binding.picker.value)
            dismiss()
        }

        return dialog
    }

    object Launcher {
        fun show(
            supportFragmentManager: FragmentManager,
            isStart: Boolean,
            isYear: Boolean,
            selectValue: Int
        ) {
            with(supportFragmentManager) {
                val dialog = DiseasesDatePickerDialog().apply {
                    val args = Bundle()
                    args.putBoolean(IS_START_KEY, isStart)
                    args.putBoolean(IS_YEAR_KEY, isYear)
                    args.putInt(SELECT_VALUE_KEY, selectValue)
                    arguments = args
                }
                // A dialog already registered under this tag blocks a second one, so repeated taps
                // do not stack pickers.
                if (findFragmentByTag(DiseasesDatePickerDialog::class.java.simpleName) == null) {
                    dialog.show(this, DiseasesDatePickerDialog::class.java.simpleName)
                }
            }
        }
    }
}
