package jp.welvovan.karte.presentation.ui.devices.gt7510.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class BleConfirmDialog : DialogFragment() {

    /**
     * Receives the button presses of the dialog.
     * The hosting activity has to implement it.
     */
    interface OnConfirmListener {
        /**
         * confirmType is passed back so one activity can tell several confirmations apart.
         */
        fun onConfirm(
            dialog: BleConfirmDialog,
            confirmType: Int
        )

        fun onCancel(
            dialog: BleConfirmDialog,
            confirmType: Int
        )
    }

    companion object {
        /**
         * Argument key for the dialog title.
         */
        private const val TITLE_KEY = "TITLE_KEY"

        /**
         * Argument key for the dialog message.
         */
        private const val MESSAGE_KEY = "MESSAGE_KEY"

        /**
         * Argument key for the confirmation type.
         */
        private const val CONFIRM_TYPE_KEY = "CONFIRM_TYPE_KEY"

        /**
         * Argument key for the positive button text.
         */
        private const val POSITIVE_KEY = "POSITIVE_KEY"

        /**
         * Argument key for the negative button text.
         */
        private const val NEGATIVE_KEY = "NEGATIVE_KEY"

        //Default confirmation type
        const val DEFAULT_CONFIRM_TYPE = 0
    }

    //  title of the dialog
    private val title: String by lazy {
        // A null stored by Launcher reads back as the "" default, so a null title, message or
        // button text leaves that part out.
        arguments!!.getString(
            TITLE_KEY,
            ""
        )
    }

    // text of the message
    private val message: String by lazy {
        arguments!!.getString(
            MESSAGE_KEY,
            ""
        )
    }

    // confirmation type
    private val confirmType: Int by lazy {
        arguments!!.getInt(
            CONFIRM_TYPE_KEY,
            DEFAULT_CONFIRM_TYPE
        )
    }

    // positive button text
    private val positiveText: String by lazy {
        arguments!!.getString(
            POSITIVE_KEY,
            ""
        )
    }

    // negative button text
    private val negativeText: String by lazy {
        arguments!!.getString(
            NEGATIVE_KEY,
            ""
        )
    }

    // hosting activity, set in onAttach
    private var listener: OnConfirmListener? = null

    // called when dialog is attached
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = getActivity()!!
        // The activity, not a parent fragment, must implement the listener, or attaching fails at
        // once.
        if (activity is OnConfirmListener) {
            listener = activity
        } else {
            throw ClassCastException(
                "this is not " + OnConfirmListener::class.java.simpleName + "."
            )
        }
    }

    // called when the dialog is created
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(getContext())

        if (title.isNotEmpty()) {
            builder.setTitle(title)
        }

        if (message.isNotEmpty()) {
            builder.setMessage(message)
        }

        // An empty text leaves the button out. With both texts empty, no button can close the
        // dialog.
        if (positiveText.isNotEmpty()) {
            builder.setPositiveButton(
                positiveText
            ) { _, _ -> listener?.onConfirm(this, confirmType) }
        }

        if (negativeText.isNotEmpty()) {
            builder.setNegativeButton(
                negativeText
            ) { _, _ -> listener?.onCancel(this, confirmType) }
        }

        // Back presses and outside taps don't dismiss it, so onCancel is reached only through the
        // negative button.
        setCancelable(false)

        return builder.create()
    }

    // static method to make and show an instance
    object Launcher {
        @JvmStatic
        fun show(
            fragmentManager: FragmentManager,
            title: String?,
            text: String?,
            confirmType: Int,
            positiveButtonText: String?,
            negativeButtonText: String?
        ) {
            val newInstance = BleConfirmDialog()
            // The texts go in the arguments bundle so they survive the fragment being recreated.
            val argumentsBundle = Bundle()
            argumentsBundle.putString(TITLE_KEY, title)
            argumentsBundle.putString(MESSAGE_KEY, text)
            argumentsBundle.putInt(CONFIRM_TYPE_KEY, confirmType)
            argumentsBundle.putString(POSITIVE_KEY, positiveButtonText)
            argumentsBundle.putString(NEGATIVE_KEY, negativeButtonText)
            newInstance.arguments = argumentsBundle
            // Only one dialog with this tag is shown at a time. A call while one is present drops
            // the new title, message and type without notice.
            val dialog = fragmentManager.findFragmentByTag("BleConfirmDialog")

            if (dialog == null) {
                newInstance.show(fragmentManager, "BleConfirmDialog")
            }
        }
    }
}
