package jp.welvovan.karte.presentation.ui.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: an AppCompatActivity, so they get the support action bar, fragments and
 * the Material theme.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var loadingDialog: Dialog? = null

    /** Shows a spinner over the screen while a call runs; isCancelable lets back close it. */
    fun showLoading(isCancelable: Boolean) {
        if (loadingDialog?.isShowing == true || isFinishing) return
        loadingDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(ProgressBar(this@BaseActivity))
            setCancelable(isCancelable)
            show()
        }
    }

    /** Takes the spinner of showLoading away. */
    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}
