/*
 * Binds the taking tab's rows to three layouts, chosen by the row's type.type number: a date
 * section, an empty-day message and a taking-time card. The card has a container into which one
 * small row per medicine is inflated on every bind, so those inner views are rebuilt rather than
 * recycled. Counts and items come from viewModel.getItemCount and getItem each time, and the
 * adapter holds no data of its own.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top.taking_list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import databinding.AdapterCmnMedicineTabListSectionBinding
import databinding.AdapterTakingMedicineTabListBinding
import databinding.AdapterTakingMedicineTabListEmptyBinding
import databinding.ViewTakingMedicineTabListMedicineBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.models.medicine.MedicineListType

/**
 * The rows of the taking tab, read from the view model: a date, then the day's taking times (label, each
 * medicine with whether it was taken, the note) or a row telling there are none. Tapping a time reports its
 * position as the view model's selectedPosition.
 */
class TakingMedicineTabListAdapter(
    private val context: Context,
    private val viewModel: TakingMedicineTabListViewModel
) : RecyclerView.Adapter<TakingMedicineTabListAdapter.Holder>() {

    class Holder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = viewModel.getItemCount()

    override fun getItemViewType(position: Int): Int = viewModel.getItem(position).type.type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Every view here and in onBindViewHolder is inflated with the constructor's context, not
        // parent.context.
        val inflater = LayoutInflater.from(context)
        val layout = when (viewType) {
            MedicineListType.SECTION.type -> R.layout.adapter_cmn_medicine_tab_list_section
            // Any type other than SECTION and EMPTY_LIST falls through to the taking-time card.
            MedicineListType.EMPTY_LIST.type -> R.layout.adapter_taking_medicine_tab_list_empty
            else -> R.layout.adapter_taking_medicine_tab_list
        }
        return Holder(DataBindingUtil.inflate(inflater, layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = viewModel.getItem(position)
        when (val binding = holder.binding) {
            is AdapterCmnMedicineTabListSectionBinding -> binding.dateText.text = item.date
            is AdapterTakingMedicineTabListEmptyBinding -> binding.messageText.setText(R.string.medicine_taking_empty)
            is AdapterTakingMedicineTabListBinding -> {
                val time = item.medicine
                binding.labelText.text = time.label
                binding.noteText.text = time.note
                // A blank note is hidden with GONE so the card leaves no gap. VISIBLE must be set
                // again because a reused holder may have been hidden for an earlier row.
                binding.noteText.visibility = if (time.note.isEmpty()) View.GONE else View.VISIBLE
                // A reused card still holds the previous time's medicine rows, and without
                // clearing they would pile up.
                binding.medicinesLayout.removeAllViews()
                for (index in 0 until time.getMedicineSize()) {
                    // attachToRoot true adds each row to medicinesLayout as it is inflated, in
                    // index order, so the rows follow the time's medicine order.
                    val row = DataBindingUtil.inflate<ViewTakingMedicineTabListMedicineBinding>(
                        LayoutInflater.from(context), R.layout.view_taking_medicine_tab_list_medicine, binding.medicinesLayout, true)
                    row.nameText.text = time.getMedicineName(index)
                    // Each medicine gets its own status from isTakingMedicine(index). For example,
                    // three medicines with only the second one taken show not-yet, done, not-yet.
                    row.statusText.setText(if (time.isTakingMedicine(index)) R.string.medicine_taking_done else R.string.medicine_taking_not_yet)
                }
                // The position is read at tap time so it stays right after rows shift; it is
                // RecyclerView.NO_POSITION if the row is gone.
                binding.root.setOnClickListener { viewModel.selectedPosition.value = holder.bindingAdapterPosition }
            }
        }
    }
}
