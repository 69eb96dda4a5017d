/*
 * Builds the distance-selection dialog for the search results: a plain Dialog is sized to full
 * width and wrapped height, a data-binding layout is inflated into it, and its list gets a
 * DistanceAdapter. The binding and the adapter both use the SearchResultViewModel held by the host
 * activity, so the dialog and the results screen share one state.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution.result.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultActivity
import databinding.DialogSearchDistanceSelectBinding as SelectDistanceBinding
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultViewModel
import util.WindowUtils

class SelectDistanceDialog : DialogFragment() {
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext()).also {
            it.window?.let { window ->
                WindowUtils.configureWindow(0, window)
            }
            // Called after configureWindow so that this width and height are the last ones applied
            // to the window.
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val layoutInflater = requireActivity().layoutInflater
        val binding = SelectDistanceBinding.inflate(layoutInflater)
        dialog.setContentView(binding.root)

        binding.viewModel = viewModel
        binding.distanceList.adapter = DistanceAdapter(viewModel)
        return dialog
    }

    /**
     * Scoped to the activity rather than the fragment, so the dialog gets the host's instance. The
     * host must be a SearchResultActivity, or the cast fails on first access in onCreateDialog.
     */
    private val viewModel: SearchResultViewModel by lazy { ViewModelProvider(requireActivity(), (requireActivity() as SearchResultActivity).viewModelFactory)[SearchResultViewModel::class.java] }
}
