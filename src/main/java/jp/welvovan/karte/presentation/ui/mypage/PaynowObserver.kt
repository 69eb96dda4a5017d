/*
 * Each time paynow emits, passes its url, the payment title and message, and the register and
 * cancel labels to CmnDialogHelper.showUrlDialog. The result goes to a callback that ignores it.
 */
package jp.welvovan.karte.presentation.ui.mypage

import jp.welvovan.karte.R
import jp.welvovan.karte.models.payment.PaynowModel
import util.CmnDialogHelper

internal class PaynowObserver(private val fragment: MyPageFragment): (PaynowModel) -> Unit {
    override fun invoke(it: PaynowModel) {
        val activity = fragment.requireActivity()
        CmnDialogHelper.showUrlDialog(
            activity,
            it.url,
            fragment.getString(R.string.payment_dialog_title),
            fragment.getString(R.string.payment_dialog_message),
            R.string.medical_institution_qr_read_webview_register,
            R.string.text_cancel,
            PaynowNoOpCallback
        )
    }
}
