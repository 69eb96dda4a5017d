/*
 * Lets the user pick medical subjects in two levels, main categories and then the subcategories of
 * one of them, and returns the picks to the caller. onCreate wires three ViewModel events. A
 * main-category id swaps in a SubSubjectsAdapter and re-selects earlier picks, a refresh redraws
 * the list, and finish returns every selected subject as the result. Subjects and their selection
 * flags live in SelectSubjectsViewModel, which both adapters receive. Back navigation while
 * subcategories are shown restores the main list.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution.subjects

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import javax.inject.Inject
import jp.welvovan.karte.presentation.ui.search_medical_institution.MedicalSubjectsManager as MedicalSubjectsHolder
import databinding.ActivitySelectSubjectsBinding as SelectSubjectsBinding
import di.AppComponentProvider
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity

class SelectSubjectsActivity : BaseActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel: SelectSubjectsViewModel by lazy { ViewModelProvider(this, viewModelFactory).get(SelectSubjectsViewModel::class.java) }

    lateinit var binding: SelectSubjectsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The factory is assigned here, before the lazy viewModel is first read on the lines
        // below; reading viewModel earlier would hit an uninitialized lateinit.
        viewModelFactory = AppComponentProvider.from(applicationContext).appComponent.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_select_subjects)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        // Registered so the ViewModel receives this activity's lifecycle callbacks.
        lifecycle.addObserver(viewModel)

        viewModel.toolbarState.run {
            navigationIcon.set(R.drawable.ic_back)
            actionIcon.set(R.drawable.ic_help)
            title.set(getString(R.string.medical_subject_title))
            // While subcategories are shown, the toolbar back icon goes through onBackPressed,
            // which returns to the main list instead of closing the screen.
            onNavigationClick = {
                if (viewModel.isSubCategoryShown) {
                    onBackPressed()
                } else {
                    finish()
                }
            }
            onActionClick = {
                val url = "https://karte.example/images/help/medical_subject.png"
                showHelpImage(url)
            }
        }

        viewModel.run {
            // For the opened main category, each earlier pick under it, except code "00", marks
            // the matching subject as selected. first throws when no subject matches, so
            // latestSubjects must only hold codes present in subjects.
            mainCategoryIdEvent.observe(this@SelectSubjectsActivity, { mainCategoryId ->
                // 選択済みの診療科を反映する
                viewModel.latestSubjects.filter { latest ->
                    latest.parentCode == mainCategoryId && latest.code != "00"
                }.forEach { latest ->
                    viewModel.subjects.first { subject ->
                        subject.parentCode == mainCategoryId && subject.code == latest.code
                    }.selected = true
                }
                val adapter = SubSubjectsAdapter(this@SelectSubjectsActivity, mainCategoryId, viewModel)
                binding.categoryListView.adapter = adapter
                binding.executePendingBindings()
                // A subject whose code equals mainCategoryId must exist, since first throws
                // otherwise; its name becomes the toolbar title.
                viewModel.subjects.first { subject ->
                    subject.code == mainCategoryId
                }.let {
                    viewModel.toolbarState.title.set(it.name)
                }
                // Each opened category is tracked as the subcategory screen, separately from the
                // main screen tracked in onStart.
                trackerUseCase.onActivityStarted(this@SelectSubjectsActivity, FirebaseAnalyticsScreenType.MEDICAL_INSTITUTION_SUBJECTS_SMALL)
            })

            adapterRefreshEvent.observe(this@SelectSubjectsActivity, {
                (binding.categoryListView.adapter as SubSubjectsAdapter).notifyDataSetChanged()
                binding.executePendingBindings()
            })

            finishEvent.observe(this@SelectSubjectsActivity, { _ ->
                val returnIntent = Intent().apply {
                    // Collects every subject with selected set to true, across all categories,
                    // into an ArrayList so it can go into the intent as a Serializable under
                    // CATEGORY_KEY.
                    val selectedSubjects = arrayListOf<MedicalSubjectsModel>().apply {
                        val list = viewModel.subjects.filter {
                            it.selected == true
                        }
                        addAll(list)
                    }
                    putExtra("CATEGORY_KEY", selectedSubjects)
                }
                setResult(101, returnIntent)
                finish()
            })

            // Loads the full subject list into the ViewModel and clears selection flags left on
            // those models before the main adapter is built.
            subjects = MedicalSubjectsHolder.getList()
            viewModel.clearSelection()
            val adapter = MainSubjectsAdapter(applicationContext, viewModel)
            binding.categoryListView.run {
                addItemDecoration(DividerItemDecoration(applicationContext, LinearLayoutManager(applicationContext).orientation))
                this.adapter = adapter
            }

            // Copies the caller's earlier picks and skips any element that is not a
            // MedicalSubjectsModel. They are applied only when a main category is opened. The
            // extra must be present, because the cast to ArrayList fails on null.
            with(intent.getSerializableExtra("latestSubjects") as ArrayList<*>) {
                this.forEach {
                    if (it is MedicalSubjectsModel) {
                        viewModel.latestSubjects.add(it)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        viewModel.trackerUseCase.onActivityStarted(this, FirebaseAnalyticsScreenType.MEDICAL_INSTITUTION_SUBJECTS_LARGE)
    }

    override fun onBackPressed() {
        if (viewModel.isSubCategoryShown) {
            // 小分類の表示中は大分類の一覧に戻し、選択状態を解除する
            val adapter = MainSubjectsAdapter(applicationContext, viewModel)
            binding.categoryListView.let {
                it.adapter = null
                it.adapter = adapter
            }
            binding.executePendingBindings()
            viewModel.toolbarState.title.set(getString(R.string.medical_subject_title))
            // Clearing here also drops the picks made in the category being left, so only the
            // picks from the category open at finish are returned.
            viewModel.clearSelection()
            viewModel.isSubCategoryShown = false
        } else {
            super.onBackPressed()
        }
    }
}
