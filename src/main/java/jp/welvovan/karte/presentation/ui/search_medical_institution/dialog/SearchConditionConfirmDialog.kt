/*
 * Shows a confirmation dialog with a message, a positive button and an optional negative button.
 * All of these are read lazily from the arguments Bundle that ConfirmDialogLauncher fills in. The
 * host activity must implement OnConfirmListener, and onAttach fails at once if it does not. A
 * positive click calls onConfirm and then onConfirmWithType with the stored type. A blank negative
 * label hides that button together with its divider.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import databinding.DialogSearchConditionConfirmBinding
import jp.welvovan.karte.R
import util.WindowUtils

/**
 * 医療機関検索条件設定のダイアログ
 */
class SearchConditionConfirmDialog : DialogFragment() {
    // ダイアログ表示メッセージ テキスト
    val message: String by lazy {
        // This is read on first access, and it throws if arguments were never set.
        // Bundle.getString returns "" for a missing key and also for a null value, so a null
        // message shows an empty text.
        arguments!!.getString(bundleMessageKey, "")
    }

    // 確認ダイアログ種別
    val confirmType: Int by lazy {
        // A missing type falls back to DEFAULT_TYPE, which is 0.
        arguments!!.getInt(bundleErrorTypeKey, DEFAULT_TYPE)
    }

    // positive ボタン
    val positive: String by lazy {
        arguments!!.getString(bundlePositiveKey, "")
    }

    // negative ボタン
    val negative: String by lazy {
        // A null negative label also becomes "", so onCreateDialog hides the button.
        arguments!!.getString(bundleNegativeKey, "")
    }

    // リスナー
    lateinit var listener: OnConfirmListener

    /**
     * リスナーのインターフェース
     */
    interface OnConfirmListener {
        // positiveボタンを押した時のイベント
        fun onConfirm(dialog: SearchConditionConfirmDialog)

        // positiveボタンを押した時のイベント ※確認タイプ種別がある場合
        fun onConfirmWithType(dialog: SearchConditionConfirmDialog, type: Int)
    }

    /**
     * 摘要するActivityにインターフェースがimplemntされているかの判定
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the activity is checked, not a parent fragment. A host that is not a listener gets
        // a ClassCastException here, before any click can happen.
        listener = activity!! as? OnConfirmListener
            ?: throw ClassCastException("this is not ${OnConfirmListener::class.java.simpleName}.")
    }

    /**
     * onCreateDialog
     *
     * @param savedInstanceState 画面回転などによる状態復元時のみ渡される
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requestFeature must run before any content is set, so the window is set up here, ahead
        // of setContentView.
        val dialog = Dialog(requireActivity()).apply {
            window?.let {
                // タイトルを非表示
                it.requestFeature(Window.FEATURE_NO_TITLE)
                // ウィンドウのレイアウトフラグを設定
                it.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            }
        }
        val binding: DialogSearchConditionConfirmBinding = DialogSearchConditionConfirmBinding.inflate(
            LayoutInflater.from(activity)
        )
        dialog.setContentView(binding.root)
        // A value of 0 is a fully transparent status bar colour.
        dialog.window?.let { it.statusBarColor = 0 }

        // This lookup only finds the view because the content view was set just above.
        dialog.findViewById<TextView>(R.id.message).text = message

        // positive ボタン
        binding.positiveButton.apply {
            text = positive
            // The click does not dismiss the dialog; that is left to the listener, and onConfirm
            // always runs before onConfirmWithType.
            setOnClickListener {
                listener.onConfirm(this@SearchConditionConfirmDialog)
                listener.onConfirmWithType(this@SearchConditionConfirmDialog, confirmType)
            }
        }

        // negative ボタン
        if (negative.isBlank()) {
            // 非表示
            binding.negativeButtonLayout.visibility = View.GONE
            // The divider is hidden too, so no separator remains next to the single button.
            binding.buttonDivider.visibility = View.GONE
        } else {
            dialog.findViewById<Button>(R.id.negative_button).apply {
                text = negative
                // Negative only closes the dialog and never calls the listener.
                setOnClickListener { dismiss() }
            }
        }
        return dialog
    }

    companion object {
        private const val bundleMessageKey = "MESSAGE_KEY"
        private const val bundleErrorTypeKey = "CONFIRM_TYPE_KEY"
        private const val bundlePositiveKey = "POSITIVE_KEY"
        private const val bundleNegativeKey = "NEGATIVE_KEY"
        const val DEFAULT_TYPE = 0

        /**
         * Delegates to ConfirmDialogLauncher, so both entry points build the same arguments.
         */
        fun show(fm: FragmentManager, message: String?, errorType: Int, positiveButton: String?, negativeButton: String?) =
            ConfirmDialogLauncher.show(fm, message, errorType, positiveButton, negativeButton)
    }

    /**
     * 本クラスの起動クラス
     * 引数はDialogFragmentの起動に必要なものに加え、下記を使用
     * @param message テキストView用のメッセージ文言
     * @param errorType エラー種別
     */
    object ConfirmDialogLauncher {
        fun show(
            fm: FragmentManager,
            message: String?,
            errorType: Int,
            positiveButton: String?,
            negativeButton: String?
        ) {
            // The instance and its arguments are built even when the tag check below skips showing
            // it.
            val dialog = SearchConditionConfirmDialog()
            dialog.arguments = Bundle().apply {
                putString(bundleMessageKey, message)
                putInt(bundleErrorTypeKey, errorType)
                putString(bundlePositiveKey, positiveButton)
                putString(bundleNegativeKey, negativeButton)
            }

            // ダイアログが重複して開かないようチェックする
            if (fm.findFragmentByTag("SearchConditionConfirmDialog") == null) {
                dialog.show(fm, "SearchConditionConfirmDialog")
            }
        }
    }
}
