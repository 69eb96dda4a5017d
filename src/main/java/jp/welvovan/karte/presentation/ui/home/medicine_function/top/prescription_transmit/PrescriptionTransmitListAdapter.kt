/*
 * Shows the rows held in viewModel.items with one plain TextView for every row kind, not inflated
 * layouts. The row's type.type number is the view type and only changes the text size. At bind
 * time the item decides the text and whether a tap does anything.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_transmit

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.models.medicine.PrescriptionTransmitLogListType

/** The transmit log: a section per receive date, then the prescriptions sent (pharmacy and receive time); a tap opens one. */
class PrescriptionTransmitListAdapter(private val viewModel: PrescriptionTransmitTabListViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = viewModel.items.size

    override fun getItemViewType(position: Int) = viewModel.items[position].type.type

    /**
     * View type 0 gets 13sp text and every other type 16sp; minHeight is in pixels.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { minHeight = 96; textSize = if (viewType == 0) 13f else 16f }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = viewModel.items[position]
        // A row with no prescription shows only keyDate and ignores taps, even when it is not a
        // section. For a prescription, drop(11).take(5) keeps characters 12 to 16 of pickupDate,
        // which is HH:mm if the stamp reads yyyy-MM-dd HH:mm. A shorter string yields fewer
        // characters, not an error.
        val prescription = item.prescription
        (holder.itemView as TextView).text =
            if (item.type == PrescriptionTransmitLogListType.SECTION || prescription == null) item.keyDate
            else "${prescription.partnerName}  ${prescription.pickupDate.drop(11).take(5)}"
        // The listener is set on every bind because holders are reused, so a section row never
        // keeps a handler that acts.
        holder.itemView.setOnClickListener { if (prescription != null) viewModel.countData.value = holder.bindingAdapterPosition }
    }
}
