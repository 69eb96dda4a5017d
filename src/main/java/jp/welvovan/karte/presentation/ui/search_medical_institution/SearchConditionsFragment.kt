/*
 * Edits medical institution search conditions inside a SearchResultActivity, sharing that
 * activity's SearchResultViewModel to read and write the current conditions. The fragment's own
 * SearchConditionsViewModel drives the layout through data binding and emits events that the
 * fragment observes. Subject choice goes to SelectSubjectsActivity, and its returned list replaces
 * the view model's selection. On dismiss, conditions built from the selection and the result view
 * model's location are written back before the fragment pops itself. The factory must be assigned
 * in onAttach before the lazy view model is first read.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeData
import jp.welvovan.karte.models.medical_institution.FacilityType
import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel
import jp.welvovan.karte.presentation.ui.base.BaseFragment2
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultActivity
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultViewModel
import jp.welvovan.karte.presentation.ui.search_medical_institution.subjects.SelectSubjectsActivity

import di.AppComponentProvider
import databinding.FragmentSearchConditionsBinding

class SearchConditionsFragment: BaseFragment2() {
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Created on first access, so it depends on viewModelFactory already being assigned; reading
     * it earlier throws because the field is lateinit.
     */
    private val viewModel: SearchConditionsViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[SearchConditionsViewModel::class.java]
    }
    /**
     * Scoped to the host activity so both screens share one instance; the cast fails if the host
     * is not a SearchResultActivity.
     */
    private val resultViewModel: SearchResultViewModel by lazy { ViewModelProvider(requireActivity(), (requireActivity() as SearchResultActivity).viewModelFactory)[SearchResultViewModel::class.java] }

    /**
     * Registered as a field initializer because launchers must be registered before the fragment
     * reaches the created state.
     */
    private val subjectsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only result code 101 changes anything; any other code leaves the current selection
        // untouched.
        when(it.resultCode) {
            101 -> {
                // The selection is cleared as soon as the code matches, even when the returned
                // intent carries no data.
                viewModel.getSelectedSubjects().clear()
                it.data?.let { intent ->
                    val list = when {
                        // API 33 and above uses the typed overload, while older versions cast the
                        // untyped extra.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                            intent.getSerializableExtra("CATEGORY_KEY", ArrayList::class.java)!!
                        }
                        else -> {
                            intent.getSerializableExtra("CATEGORY_KEY") as ArrayList<*>
                        }
                    }
                    // Elements that are not MedicalSubjectsModel are dropped, so a list of
                    // [subjectA, "x"] adds only subjectA.
                    list.forEach { subject ->
                        if (subject is MedicalSubjectsModel) {
                            viewModel.getSelectedSubjects().add(subject)
                        }
                    }
                    viewModel.updateSubSubjectsText()
                }
                binding.executePendingBindings()
            }
        }
    }

    lateinit var binding: FragmentSearchConditionsBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Assigned from the application component here, before the next line first touches the
        // lazy viewModel.
        viewModelFactory = AppComponentProvider.from(activity).component.viewModelFactoryProvider.get()
        // This first access creates the view model and lets it follow the fragment's lifecycle
        // events.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate<FragmentSearchConditionsBinding>(
            inflater,
            R.layout.fragment_search_conditions,
            container,
            false
        ).apply {
            // Needed so LiveData bound in the layout updates while the fragment is active.
            lifecycleOwner = this@SearchConditionsFragment
        }

        viewModel.updateSubSubjectsText()

        binding.viewModel = viewModel

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, including when returning from the subject picker.
        viewModel.trackerUseCase.sendScreenEvent(requireActivity(),
            FirebaseAnalyticsScreenType.MEDICAL_INSTITUTION_RE_CONDITIONS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.toolbarState.let {
            it.navigationIcon.set(R.drawable.ic_back)
            it.actionIcon.set(R.drawable.ic_help)
            it.title.set(getString(R.string.title_conditions))
            it.onNavigationClick  = {
                parentFragmentManager.popBackStack()
            }
            it.onActionClick = {
                (activity as SearchResultActivity).showHelpImage("https://app.example/images/help/medical_search_android.png")
            }
        }

        viewModel.let {
            // Recolors the subjects label depending on facility type, using the pharmacy color or
            // the clinic color.
            it.searchConditionsChanged.observeData(this) {
                when (viewModel.facilityType) {
                    FacilityType.PHARMACY -> {
                        binding.subjectsLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.pharmacy_grey))
                    }
                    else -> {
                        binding.subjectsLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.clinic_grey))
                    }
                }
                binding.executePendingBindings()
            }
            // Each emission opens the subject picker, passing the current selection under
            // "latestSubjects" so it can preselect them.
            it.isLoading.observeData(this) {
                subjectsLauncher.launch(Intent(requireContext(), SelectSubjectsActivity::class.java).apply {
                    putExtra("latestSubjects", viewModel.getSelectedSubjects())
                })
            }
            it.dismissEvent.observeData(this) {
                // Conditions are written back before popping, so the result screen sees them when
                // the three flags below trigger reloading.
                resultViewModel.searchConditions = viewModel.buildSearchConditions(
                    resultViewModel.location
                )
                parentFragmentManager.popBackStack()
                resultViewModel.isMapLoaded.value = true
                resultViewModel.isMapLoadedFlag.value = true
                resultViewModel.isLoadingList.value = true
            }
        }

        // Runs on every view creation, so the form always starts from the conditions currently
        // held by the result view model.
        viewModel.applyConditions(resultViewModel.searchConditions)
    }
}
