/*
 * Small parts of the payment screens. Two listeners handle the QR reader screen's close button and
 * its error dialog. A text watcher keeps InputPaymentAmountActivity's viewModel.amount equal to
 * the digits typed, and an adapter lists PaymentHistoryModel rows. Each listener holds its
 * activity and acts on it directly.
 */
package jp.welvovan.karte.presentation.ui.payment

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.R
import jp.welvovan.karte.models.payment.PaymentHistoryModel

/** The QR screen's button: closes the screen. */
class ButtonClickListener(private val activity: MedicalInstitutionQRReadActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.finish()
}

/** OK of the unreadable-QR alert: closes it; scanning starts again when the screen resumes. */
class QrErrorDialogClickListener(private val activity: MedicalInstitutionQRReadActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

/** Keeps the amount to pay in step with the amount field (digits only, the grouping commas dropped; empty is 0, no amount). */
class AmountTextWatcher(private val activity: InputPaymentAmountActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Non-digits are removed before parsing, so 1,200 becomes 1200; empty text, or a number
        // beyond Int range such as 99999999999, gives 0.
        activity.viewModel.amount = s?.toString()?.filter { it.isDigit() }?.toIntOrNull() ?: 0
    }

    /**
     * Only the final text matters, so these two callbacks are left empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

/** The payments of one year: date, institution and amount per row. */
class PaymentHistoryAdapter(private val context: Context, private val histories: List<PaymentHistoryModel>) :
    RecyclerView.Adapter<PaymentHistoryAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.date_text)
        val name: TextView = view.findViewById(R.id.name_text)
        val amount: TextView = view.findViewById(R.id.amount_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_history, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val history = histories[position]
        holder.date.text = history.date()
        holder.name.text = history.name
        // An amount string that is not a plain integer, such as 1,000, is shown as 0.
        holder.amount.text = context.getString(R.string.payment_history_amount, history.amount.toIntOrNull() ?: 0)
    }

    override fun getItemCount() = histories.size
}
