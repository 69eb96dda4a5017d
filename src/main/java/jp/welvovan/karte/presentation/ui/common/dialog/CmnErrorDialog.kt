/*
 * Shows an error alert whose title, message and button texts come from the companion's show, which
 * stores them in the fragment arguments and adds the dialog under a fixed tag only when none is
 * attached. onCreateDialog reads them lazily and leaves out every part whose text is empty, so a
 * caller drops a button by passing null or "". Button presses go to CmnErrorPositiveListener and
 * CmnErrorNegativeListener, and onAttach requires the host activity to implement
 * OnCmnErrorListener.
 */
package jp.welvovan.karte.presentation.ui.common.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class CmnErrorDialog : DialogFragment() {

    interface OnCmnErrorListener {
        fun onConfirm(dialog: CmnErrorDialog, text: String?)

        fun onCancel(dialog: CmnErrorDialog)
    }

    /**
     * getString with a default returns "" when the key is missing or mapped to null, and show
     * always stores null here, so the title is never shown.
     */
    private val title: String by lazy { arguments!!.getString("TITLE_KEY", "") }

    private val message: String by lazy { arguments!!.getString("MESSAGE_KEY", "") }

    private val positiveText: String by lazy { arguments!!.getString("POSITIVE_KEY", "") }

    private val negativeText: String by lazy { arguments!!.getString("NEGATIVE_KEY", "") }

    lateinit var listener: OnCmnErrorListener

    companion object CmnErrorDialogLauncher {
        /** The launcher under the name another screen gives it. */
        val defaultValue get() = this

        /**
         * @param supportFragmentManager DialogFragmentを表示させるFragmentManager
         * @param message 概要テキスト
         * @param positiveText Positive側の表示テキスト
         * @param negativeText Negative側の表示テキスト
         */
        fun show(supportFragmentManager: FragmentManager,
                 message: String?,
                 positiveText: String?,
                 negativeText: String?) {

            CmnErrorDialog().run {
                val fragmentTag = "CmnErrorDialog"
                val bundle = Bundle().apply {
                    putString("TITLE_KEY", null)
                    putString("MESSAGE_KEY", message)
                    putString("POSITIVE_KEY", positiveText)
                    putString("NEGATIVE_KEY", negativeText)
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
        if (a !is OnCmnErrorListener) {
            throw ClassCastException("this is not ${OnCmnErrorListener::class.java.simpleName}.")
        }
        listener = a
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertBuilder = AlertDialog.Builder(context)
                .setCancelable(true) // 外部タッチでClose出来るのを許容する

        // Titleテキストが空のときは表示させない
        if (title.isNotEmpty()) {
            alertBuilder.setTitle(title)
        }

        // If the message and both button texts are empty, the dialog shows nothing and can only be
        // closed by back press or an outside tap.
        if (message.isNotEmpty()) {
            alertBuilder.setMessage(message)

        }

        // positiveが無い場合は表示させない
        if (positiveText.isNotEmpty()) {
            alertBuilder.setPositiveButton(positiveText, CmnErrorPositiveListener(this))
        }

        // negativeが無い場合は表示させない
        if (negativeText.isNotEmpty()) {
            alertBuilder.setNegativeButton(negativeText, CmnErrorNegativeListener(this))
        }

        return alertBuilder.create()
    }
}
