/*
 * Lists the view model's pharmacies by name as plain text rows at least 120 pixels tall. A tap
 * hands the row's current adapter position to selectPharmacy, which does the choosing.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitViewModel

/** The pharmacies the prescription can go to; a tap selects one. */
class PharmacyAdapter(private val viewModel: PrescriptionTransmitViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = viewModel.pharmacyList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { minHeight = 120; textSize = 16f }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = viewModel.pharmacyList[position].name
        // bindingAdapterPosition is read at tap time, so a row that was rebound elsewhere still
        // reports where it is now.
        holder.itemView.setOnClickListener { viewModel.selectPharmacy(holder.bindingAdapterPosition) }
    }
}
