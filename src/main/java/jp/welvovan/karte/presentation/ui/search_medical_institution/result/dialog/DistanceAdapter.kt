/*
 * Single-choice list of the view model's distance options. A row is checked when its option equals
 * the current distance, and a tap stores that option and reruns the institution search.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution.result.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultViewModel

/** The distances to search within; a tap takes one and searches again. */
class DistanceAdapter(private val viewModel: SearchResultViewModel) : RecyclerView.Adapter<DistanceAdapter.Holder>() {
    class Holder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

    /**
     * The platform's single-choice row layout has a CheckedTextView as its root, which this cast
     * relies on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context)
        .inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val distance = viewModel.distanceOptions[position]
        holder.view.text = distance.display
        holder.view.isChecked = distance == viewModel.distance
        holder.view.setOnClickListener {
            // The option is stored before createInstitutionList runs, so the new search uses it.
            viewModel.distance = distance
            viewModel.isSearchEnabled.value = true
            viewModel.createInstitutionList()
        }
    }

    override fun getItemCount() = viewModel.distanceOptions.size
}
