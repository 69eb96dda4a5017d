/*
 * Click handlers for the two buttons of the food-update finish dialog; every tap dismisses the
 * dialog.
 */
package listener

import android.view.View
import jp.welvovan.karte.presentation.ui.home.food_function.common.dialog.FoodUpdateFinishConfirmDialog

/** The confirm button of [dialog]: tells its listener, then closes it. */
class UpdateConfirmClickListener(private val dialog: FoodUpdateFinishConfirmDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With no listener set, the tap only dismisses. The listener is told before dismiss, so it
        // gets the dialog while it is still showing.
        dialog.listener?.onUpdateFinishConfirmed(dialog)
        dialog.dismiss()
    }
}

/** The dismiss button of [dialog]: closes it. */
class DismissClickListener(private val dialog: FoodUpdateFinishConfirmDialog) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()
}
