/*
 * Shows the list-style search results from an activity-scoped SearchResultViewModel, switching
 * between an empty-result message and a RecyclerView. The view model fills listResults and then
 * sets isListLoaded, and this fragment reacts by checking the list size and rebuilding the
 * adapter.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution.result

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import databinding.FragmentSearchResultListBinding as ResultListBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.presentation.ui.base.BaseFragment2

class ResultListFragment : BaseFragment2() {
    /**
     * Scoped to the activity, so this fragment shares one instance with its host. The host must be
     * a SearchResultActivity or the cast throws, and it is only looked up on first use in
     * onViewCreated.
     */
    private val viewModel: SearchResultViewModel by lazy { ViewModelProvider(requireActivity(), (requireActivity() as SearchResultActivity).viewModelFactory)[SearchResultViewModel::class.java] }

    private lateinit var binding: ResultListBinding
    private lateinit var parentContext: Context

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ResultListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentContext = view.context

        // 取得結果observe
        viewModel.isListLoaded.observe(this, {

            // DEFAULT_INDEX is 0 here, so the list is hidden only when listResults is empty; any
            // other size shows it again with a new adapter.
            if (viewModel.listResults.size == DEFAULT_INDEX) {
                binding.resultText.text = getString(R.string.search_results_empty)
                binding.listListView.visibility = View.GONE
            } else {
                binding.resultText.text = getString(R.string.search_results)
                binding.listListView.visibility = View.VISIBLE
                binding.listListView.adapter = ResultListAdapter(parentContext, viewModel)
            }
        })
        // 一覧表示
        val recyclerView = binding.listListView
        recyclerView.adapter = null
        val decoration = DividerItemDecoration(context, LinearLayoutManager(context).orientation)
        recyclerView.addItemDecoration(decoration)
        // This adapter is built before any load signal arrives, and the observer replaces it each
        // time isListLoaded emits.
        recyclerView.adapter = ResultListAdapter(view.context, viewModel)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
