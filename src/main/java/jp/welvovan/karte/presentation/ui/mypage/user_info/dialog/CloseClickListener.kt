/*
 * A click listener that dismisses its DialogFragment, whichever view was clicked.
 */
package jp.welvovan.karte.presentation.ui.mypage.user_info.dialog

import android.view.View
import androidx.fragment.app.DialogFragment

/** Closes the dialog whose close button it is set on. */
class CloseClickListener(private val dialog: DialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
