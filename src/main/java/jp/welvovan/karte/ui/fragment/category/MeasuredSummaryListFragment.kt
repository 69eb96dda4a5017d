/*
 * Shows a list of measured summaries inside a ListAndChartActivity, which every cast here assumes
 * is the host. onCreateView inflates the binding, and onViewCreated wires the date bar icons to
 * the host's calendar button and chart page. It then fills the RecyclerView with the subclass's
 * adapter and registers a SummaryInterface with the host. Through that interface the host's load
 * events switch between the progress bar, the empty-date text and the list.
 */
package jp.welvovan.karte.ui.fragment.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import adapter.MeasuredSummaryAdapter

import jp.welvovan.karte.R
import jp.welvovan.karte.ui.activity.category.ListAndChartActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment

import databinding.FragmentMeasuredSummaryListBinding2 as FragmentMeasuredSummaryListBinding

/**
 * Subclasses supply only createAdapter, because the view lifecycle methods are final.
 */
abstract class MeasuredSummaryListFragment : Fragment() {

    companion object {
        const val defaultCode = 0
    }

    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentMeasuredSummaryListBinding

    enum class SummaryType {
        BloodPressure,
        Weight
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMeasuredSummaryListBinding.inflate(
            inflater, container, false
        )
        // Lets LiveData bound in the layout update only while this fragment's lifecycle is active.
        binding.lifecycleOwner = this
        return binding.root
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Simulates a tap on the host's calendar button, so the activity's own handler runs
        // unchanged.
        binding.dateBarCalendarIcon.setOnClickListener { (activity as ListAndChartActivity).binding.calendarButton.performClick() }
        binding.dateBarGraphIcon.setOnClickListener {
            (activity as ListAndChartActivity).binding.listAndChartViewpager.currentItem = ListAndChartActivity.SelectedPage.Chart.value
        }

        val lm = LinearLayoutManager(context)
        binding.listView.layoutManager = lm
        val itemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
        binding.listView.addItemDecoration(itemDecoration)

        // A new adapter is created each time the view is created.
        binding.listView.adapter = createAdapter()

        (activity as ListAndChartActivity).summaryListeners?.add(object : ListAndChartActivity.SummaryInterface {
            // While loading, only the progress bar stays visible.
            override fun onLoadStarted() {
                binding.progressBar.visibility = View.VISIBLE
                binding.dateErrorText.visibility = View.GONE
                binding.listView.visibility = View.GONE
            }

            override fun onLoadFinished() {
                // updateSummary is posted to the UI thread, while the next line notifies the
                // adapter at once on the calling thread.
                activity?.runOnUiThread { updateSummary() }
                binding.listView.adapter?.notifyDataSetChanged()
            }

            override fun onLoadFailed() {
                // The dialog is shown only while attached and with a FragmentManager; the list is
                // updated below either way.
                if (isAdded) {
                    val fragmentManager = fragmentManager
                    if (fragmentManager != null) {
                        val dialog = AlertDialogFragment().apply {
                            title = this@MeasuredSummaryListFragment.getString(R.string.error)
                            message = this@MeasuredSummaryListFragment.getString(R.string.message_dialog_update_limit)
                        }
                        dialog.show(fragmentManager, AlertDialogFragment::class.java.simpleName)
                    }
                }
                activity?.runOnUiThread { updateSummary() }
                binding.listView.adapter?.notifyDataSetChanged()
            }

            override fun onLoadCanceled() {
                activity?.runOnUiThread { updateSummary() }
                binding.listView.adapter?.notifyDataSetChanged()
            }
        })
    }

    final override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // view is null before onCreateView or after the view is destroyed, so the hint is ignored
        // then.
        if (isVisibleToUser && view != null) {
            val activity = getActivity() as ListAndChartActivity
            activity.viewModel.canEnterList(activity)
        }
    }

    private fun updateSummary() {
        // isNullOrEmpty is true for a missing host, a null viewModel or null summaries; for
        // example, zero summaries shows dateErrorText and hides the list.
        val empty = (activity as? ListAndChartActivity)?.viewModel?.summaries.isNullOrEmpty()
        binding.progressBar.visibility = View.GONE
        binding.dateErrorText.visibility = if (empty) View.VISIBLE else View.GONE
        binding.listView.visibility = if (empty) View.GONE else View.VISIBLE
        binding.listView.adapter?.notifyDataSetChanged()
    }

    abstract fun createAdapter(): MeasuredSummaryAdapter
}
