/*
 * Holds the state of the subject-selection screen: the full subject list, the caller's earlier
 * picks, a subcategory flag and a selected count, plus LiveData that the activity observes to
 * switch category, refresh the list or finish. Main subjects are those whose parentCode is "00",
 * and a subcategory's parentCode is its main subject's code. The two getters filter subjects by
 * these rules and build a new list on each call.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution.subjects

import android.content.Context
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class SelectSubjectsViewModel @Inject constructor(
    context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {
    var isSubCategoryShown = false
    val mainCategoryIdEvent = MutableLiveData<String>()
    val adapterRefreshEvent = MutableLiveData<Boolean>()
    val finishEvent = MutableLiveData<Boolean>()

    var subjects = arrayListOf<MedicalSubjectsModel>()
    val latestSubjects = arrayListOf<MedicalSubjectsModel>()
    var selectedCount: Int = 0

    fun clearSelection() {
        // Changes the model objects in place, so adapters holding the same items see the cleared
        // flags.
        subjects.filter { it.selected }.forEach {
            it.selected = false
        }
        selectedCount = 0
    }

    fun getMainSubjects(): ArrayList<MedicalSubjectsModel> {
        val resultList = arrayListOf<MedicalSubjectsModel>()
        subjects.forEach {
            if (it.parentCode == "00") {
                resultList.add(it)
            }
        }
        return resultList
    }

    /**
     * Returns an empty list when no subject has mainId as its parentCode.
     */
    fun getSubSubjects(mainId: String): ArrayList<MedicalSubjectsModel> {
        val resultList = arrayListOf<MedicalSubjectsModel>()
        subjects.forEach {
            if (it.parentCode == mainId) {
                resultList.add(it)
            }
        }
        return resultList
    }
}
