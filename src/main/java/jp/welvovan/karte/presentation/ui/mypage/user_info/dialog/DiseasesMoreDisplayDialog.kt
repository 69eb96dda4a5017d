/*
 * Shows a title-less dialog that renders a DiseasesInfoState through data binding, with its
 * content box sized from the current screen. Launcher.show puts the state into the arguments
 * Bundle under KEY_STATE and shows the fragment. onCreateDialog then reads the state through the
 * lazy state property, inflates the layout, sets the container's width and height, and sets the
 * close button's listener. The arguments must be set before the dialog is created, because state
 * reads them on first access.
 */
package jp.welvovan.karte.presentation.ui.mypage.user_info.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import bundle.BundleUtils
import databinding.DialogDiseasesMoreDisplayBinding
import util.WindowUtils
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.dpToPx
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState

/**
 * 疾患情報の詳細を表示するダイアログフラグメント.
 */
class DiseasesMoreDisplayDialog : DialogFragment() {

    /**
     * 引数で受け取った表示用の状態.
     */
    private val state:DiseasesInfoState by lazy {
        // Read on first access, which is the binding.state assignment in onCreateDialog.
        // requireArguments throws if no arguments Bundle was set, and the result is cast to
        // DiseasesInfoState.
        BundleUtils.getParcelable(requireArguments(), KEY_STATE) as DiseasesInfoState
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        // The no-title feature must be requested before setContentView at the end of this method,
        // because Window.requestFeature fails once content has been added.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.also {
            WindowUtils.setSystemUiVisibility(0, it)
            it.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            )
        }
        // binding
        val binding: DialogDiseasesMoreDisplayBinding = DataBindingUtil.inflate(
            LayoutInflater.from(activity),
            R.layout.dialog_diseases_more_display,
            null,
            false
        )
        binding.state = state
        // コンテンツ枠サイズ設定
        val params = binding.container.layoutParams

        // 幅: システムバーを除いた画面サイズから算出
        val widthContext = this.requireContext()
        val widthScreenSize = Point()
        val widthWindowManager = widthContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // On API 30 and later, the height is the window bounds minus the top and bottom system bar
        // insets, and the width stays at the full bounds width. For example, bounds of 1080x2400
        // with insets of 80 at the top and 48 at the bottom give (1080, 2272). Older versions use
        // the deprecated Display.getSize instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val currentWindowMetrics = widthWindowManager.currentWindowMetrics
            val bounds = currentWindowMetrics.bounds
            val insets = currentWindowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            widthScreenSize.set(bounds.width(), bounds.height() - insets.top - insets.bottom)
        } else {
            widthWindowManager.defaultDisplay.getSize(widthScreenSize)
        }
        // Only x is used here, and 28.dpToPx() is subtracted from it to leave horizontal room
        // around the container.
        params.width = widthScreenSize.x - 28.dpToPx()

        // 高さ: システムバーを除いた画面サイズから算出
        val heightContext = this.requireContext()
        val heightScreenSize = Point()
        val heightWindowManager = heightContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // This repeats the same measurement as the width block, but only y is used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val currentWindowMetrics = heightWindowManager.currentWindowMetrics
            val bounds = currentWindowMetrics.bounds
            val insets = currentWindowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            heightScreenSize.set(bounds.width(), bounds.height() - insets.top - insets.bottom)
        } else {
            heightWindowManager.defaultDisplay.getSize(heightScreenSize)
        }
        // With the example above, the container height is 2272 minus 66.dpToPx().
        params.height = heightScreenSize.y - 66.dpToPx()

        // The layout params are assigned back so the new size applies before the root becomes the
        // dialog content.
        binding.container.layoutParams = params
        dialog.setContentView(binding.root)
        // 閉じるボタンリスナーをセット
        binding.closeButton.setOnClickListener(CloseClickListener(this))
        // Lets the back key and outside touches cancel the dialog.
        isCancelable = true
        return dialog
    }

    private companion object {
        /**
         * This is what the `DiseasesInfoState` put into the bundle is associated with.
         */
        const val KEY_STATE: String = "STATE_KEY"
    }

    object Launcher {

        /**
         * ダイアログを表示する
         *
         * @param supportFragmentManager FragmentManager
         * @param state 表示する状態
         */
        fun show(supportFragmentManager: FragmentManager, state:DiseasesInfoState) {
            val dialog = DiseasesMoreDisplayDialog()
            val args = Bundle()
            // Uses the same KEY_STATE that the state property reads, so both places share one key.
            args.putParcelable(KEY_STATE, state)
            dialog.arguments = args
            // The FragmentManager tracks the dialog under this tag. Calling show again adds
            // another instance rather than reusing the existing one.
            dialog.show(supportFragmentManager, "DiseasesMoreDisplayDialog")
        }
    }
}
