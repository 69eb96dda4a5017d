/*
 * Binds each row to the view model's search result at that position and reports taps back through
 * the view model. The adapter keeps no list of its own, so its count always follows
 * getSearchResultCount.
 */
package jp.welvovan.karte.presentation.ui.diseases.search

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import databinding.AdapterDiseasesSearchItemBinding
import jp.welvovan.karte.R

/**
 * The search results of [viewModel], one row per disease name. A tapped row is posted to
 * [DiseasesSearchViewModel.selectedDisease], which the screen returns to its caller.
 */
class DiseasesSearchAdapter(
    context: Context,
    private val viewModel: DiseasesSearchViewModel
) : RecyclerView.Adapter<DiseasesSearchAdapter.ViewHolder>() {

    /**
     * Built once from the constructor's context and reused for every row.
     */
    private val inflater = LayoutInflater.from(context)

    class ViewHolder(val binding: AdapterDiseasesSearchItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(DataBindingUtil.inflate(inflater, R.layout.adapter_diseases_search_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val result = viewModel.getSearchResultAt(position)
        holder.binding.nameText.text = result.name
        // The listener captures the result bound at this moment. A recycled holder gets a new
        // listener on its next bind, so a tap reports the row last bound to that holder.
        holder.binding.root.setOnClickListener {
            viewModel.selectedDisease.value = result
        }
    }

    override fun getItemCount(): Int = viewModel.getSearchResultCount()
}
