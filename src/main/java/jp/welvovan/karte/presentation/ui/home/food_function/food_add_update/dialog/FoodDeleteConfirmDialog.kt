/*
 * Asks the user to confirm deleting a food entry identified by an index and reports the
 * confirmation to the hosting activity. Launcher.show is the entry point and stores the index in
 * the arguments. onAttach binds the activity as the listener, and the OK button passes the same
 * index back through onDeleteConfirmed before closing.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import databinding.DialogFoodDeleteConfirmBinding as FoodDeleteConfirmBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setThrottledClickListener
import util.WindowUtils

class FoodDeleteConfirmDialog : DialogFragment() {

    companion object {
        /**
         * Fallback index when the argument is missing. Because it is not -1, it selects the second
         * title.
         */
        const val DEFAULT_VALUE = 0
    }

    class Launcher {

        companion object {

            @JvmStatic
            fun show(supportFragmentManager: FragmentManager, index: Int) {
                FoodDeleteConfirmDialog().apply {
                    this.arguments = Bundle().apply {
                        putInt("FOOD_DELETE_INDEX_KEY", index)
                    }
                }.show(supportFragmentManager, "FoodDeleteConfirmDialog")
            }
        }
    }

    interface OnFoodDeleteConfirmListener {

        fun onDeleteConfirmed(dialog: FoodDeleteConfirmDialog, index: Int)
    }

    lateinit var listener: OnFoodDeleteConfirmListener

    /**
     * Read lazily from the arguments written by Launcher.show.
     */
    private val index: Int by lazy {
        arguments!!.getInt("FOOD_DELETE_INDEX_KEY", FoodDeleteConfirmDialog.DEFAULT_VALUE)
    }

    /**
     * The host activity must implement the interface, or attaching throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity!!.let {
            listener = when (it) {
                is OnFoodDeleteConfirmListener -> it
                else -> throw ClassCastException(
                    "this is not ${OnFoodDeleteConfirmListener::class.java.simpleName}."
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.run {
            requestFeature(Window.FEATURE_NO_TITLE)
            setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            )
        }

        val binding = FoodDeleteConfirmBinding.inflate(LayoutInflater.from(activity), null, false).also {
            dialog.setContentView(it.root)

            dialog.window?.run {
                WindowUtils.applyFlags(0, this)
            }

            // An index of -1 picks the whole-record wording, and any other index picks the other
            // title.
            it.title.setText(
                if (index == -1) R.string.food_delete_confirm_record
                else R.string.food_delete_confirm_excite
            )
            // Cancel closes the dialog without notifying the listener.
            it.cancelButton.setOnClickListener { _ -> dismiss() }
            it.okButton.setThrottledClickListener {
                // The listener runs before dismiss, with the index exactly as it was given to
                // show.
                listener.onDeleteConfirmed(this, index)
                dismiss()
            }
        }

        this.isCancelable = true

        return dialog
    }
}
