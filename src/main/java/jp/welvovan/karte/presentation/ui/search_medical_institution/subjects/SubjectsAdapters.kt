/*
 * Two-level subject picker over SelectSubjectsViewModel. The main list reports taps as view-model
 * events (finishEvent, mainCategoryIdEvent). The sub list toggles the selected flag on its models,
 * keeps selectedCount in step and asks for a redraw through adapterRefreshEvent. Each adapter
 * reads its list from the view model once, when it is built.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution.subjects

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel

/** One subject row, checked when selected. */
class SubjectHolder(val view: CheckedTextView) : RecyclerView.ViewHolder(view) {
    companion object {
        /**
         * The platform multiple-choice row layout has a CheckedTextView as its root, which this
         * cast relies on.
         */
        fun create(parent: ViewGroup) = SubjectHolder(LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false) as CheckedTextView)
    }
}

/** The main categories: a tap opens its sub list; "unspecified" (00) is taken at once and returned. */
class MainSubjectsAdapter(private val context: Context, private val viewModel: SelectSubjectsViewModel) :
    RecyclerView.Adapter<SubjectHolder>() {
    private val subjects: List<MedicalSubjectsModel> = viewModel.getMainSubjects()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SubjectHolder.create(parent)

    override fun onBindViewHolder(holder: SubjectHolder, position: Int) {
        val subject = subjects[position]
        holder.view.text = subject.name
        // Main rows never show a check; they only navigate.
        holder.view.isChecked = false
        holder.view.setOnClickListener {
            if (subject.code == "00") {
                // The subject is marked selected before finishEvent fires, so whatever handles the
                // finish already sees the mark.
                subject.selected = true
                viewModel.finishEvent.value = true
            } else {
                // The flag is set before the event, so an observer of mainCategoryIdEvent already
                // reads it as true.
                viewModel.isSubCategoryShown = true
                viewModel.mainCategoryIdEvent.value = subject.code
            }
        }
    }

    override fun getItemCount() = subjects.size
}

/** The subjects of one main category: a tap checks or unchecks one. */
class SubSubjectsAdapter(private val context: Context, mainId: String, private val viewModel: SelectSubjectsViewModel) :
    RecyclerView.Adapter<SubjectHolder>() {
    private val subjects: List<MedicalSubjectsModel> = viewModel.getSubSubjects(mainId)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SubjectHolder.create(parent)

    override fun onBindViewHolder(holder: SubjectHolder, position: Int) {
        val subject = subjects[position]
        holder.view.text = subject.name
        holder.view.isChecked = subject.selected
        holder.view.setOnClickListener {
            subject.selected = !subject.selected
            // selectedCount moves with each toggle: checking two rows and then unchecking one
            // leaves it 1 higher than before.
            viewModel.selectedCount += if (subject.selected) 1 else -1
            viewModel.adapterRefreshEvent.value = true
        }
    }

    override fun getItemCount() = subjects.size
}
