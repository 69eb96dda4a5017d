/*
 * Adapts the prescription read from a QR code to a list with one header row followed by one row
 * per medicine. Position 0 uses view type 0 and the prescription layout; every later position uses
 * view type 1 and the medicine layout. onBindViewHolder decides what to fill by the binding's
 * class, so each view type must stay paired with its layout.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import databinding.AdapterQrResultMedicineBinding
import databinding.AdapterQrResultPrescriptionBinding
import jp.welvovan.karte.R

/** The prescription read from the QR code: its date and institutions, then one row per medicine. */
class PrescriptionQrResultAdapter(private val viewModel: PrescriptionQrResultViewModel) :
    RecyclerView.Adapter<PrescriptionQrResultAdapter.Holder>() {

    class Holder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * For example, 3 medicines give 4 rows: the header plus positions 1 to 3. With no medicines
     * there is still the header row.
     */
    override fun getItemCount(): Int = 1 + viewModel.prescriptionModel.medicines.size

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(DataBindingUtil.inflate(
        LayoutInflater.from(parent.context),
        if (viewType == 0) R.layout.adapter_qr_result_prescription else R.layout.adapter_qr_result_medicine, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = viewModel.prescriptionModel
        when (val binding = holder.binding) {
            is AdapterQrResultPrescriptionBinding -> {
                binding.dispensingDateText.text = model.dispensingDate
                binding.hospitalNameText.text = model.prescribingInstitutionName
                binding.pharmacyNameText.text = model.dispensingInstitutionName
            }
            is AdapterQrResultMedicineBinding -> {
                // The index is shifted by one for the header, so position 1 shows medicines[0].
                val medicine = model.medicines[position - 1]
                binding.nameText.text = medicine.name
                // The dose and the unit name are joined with nothing between them.
                binding.doseText.text = medicine.dose + medicine.doseUnitName
                binding.dosageText.text = medicine.dosageName
            }
        }
    }
}
