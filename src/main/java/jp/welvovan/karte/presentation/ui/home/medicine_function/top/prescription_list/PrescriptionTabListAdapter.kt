/*
 * Binds the prescription tab's flat row list to two layouts, where each row is either a date
 * section or a prescription. The view type is the row's type.type number. onCreateViewHolder picks
 * the section layout for MedicineListType.SECTION and the prescription layout for any other type,
 * and onBindViewHolder fills whichever binding the holder carries. Rows are read from the view
 * model on every call, so the adapter keeps no copy of the list.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import databinding.AdapterCmnMedicineTabListSectionBinding
import databinding.AdapterPrescriptionMedicineTabListBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.models.medicine.MedicineListType

/**
 * The prescription tab's rows, read from the view model: a dispensing date, then its prescriptions (hospital,
 * pharmacy, medicines). Tapping a prescription reports its position as the view model's totalCountLiveData.
 */
class PrescriptionTabListAdapter(private val viewModel: PrescriptionTabListViewModel) :
    RecyclerView.Adapter<PrescriptionTabListAdapter.Holder>() {

    class Holder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * A null list, for example before loading, shows no rows, so getPrescriptionAt is asked only
     * for positions below this count.
     */
    override fun getItemCount(): Int = viewModel.prescriptionsLiveData.value?.size ?: 0

    override fun getItemViewType(position: Int): Int = viewModel.getPrescriptionAt(position).type.type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(DataBindingUtil.inflate(
        LayoutInflater.from(parent.context),
        if (viewType == MedicineListType.SECTION.type) R.layout.adapter_cmn_medicine_tab_list_section else R.layout.adapter_prescription_medicine_tab_list,
        parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = viewModel.getPrescriptionAt(position)
        when (val binding = holder.binding) {
            is AdapterCmnMedicineTabListSectionBinding -> binding.dateText.text = item.date
            is AdapterPrescriptionMedicineTabListBinding -> {
                binding.hospitalNameText.text = item.medicine.prescribingInstitutionName
                binding.pharmacyNameText.text = item.medicine.dispensingInstitutionName
                // Medicine names go one per line, and a prescription with no medicines leaves the
                // text empty.
                binding.medicinesText.text = item.medicine.medicines.joinToString("\n") { it.name }
                // bindingAdapterPosition is read at tap time rather than captured at bind, so the
                // reported position stays right after rows shift. It is RecyclerView.NO_POSITION
                // (-1) if the row has left the adapter.
                binding.root.setOnClickListener { viewModel.totalCountLiveData.value = holder.bindingAdapterPosition }
            }
        }
    }
}
