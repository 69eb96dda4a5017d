package jp.welvovan.karte.presentation.ui.base

import android.app.Dialog
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: an AppCompatActivity, so they get the support action bar, fragments and
 * the Material theme.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var loadingDialog: Dialog? = null

    /** Shows a progress circle over the screen (once); [isCancelable] lets Back close it. */
    open fun showLoading(isCancelable: Boolean) {
        if (loadingDialog?.isShowing == true) return
        loadingDialog = Dialog(this).apply {
            setContentView(ProgressBar(this@BaseActivity))
            setCancelable(isCancelable)
            show()
        }
    }

    /** Closes the progress circle of [showLoading]. */
    open fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}
