/*
 * Holds the medical institution search conditions: the facility type, the mykarte flag, the list
 * of selected medical subjects and a comma-joined text of their names. loadSubjectsList fetches
 * the subject list, stores it in the shared MedicalSubjectsManager, records the "unspecified"
 * entry there and selects it. resetToPharmacy and buildSearchConditions reuse that entry, so they
 * need a successful load first. applyConditions restores state from a SearchConditionsModel, and
 * buildSearchConditions turns the state back into one. resetToPharmacy, applyConditions and a
 * successful load each rebuild the text and then set searchConditionsChanged to true.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import jp.welvovan.karte.utils.NetworkUtils
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.mypage.search_medical_institution.MedicalInstitutionUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.medical_institution.FacilityType
import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel
import jp.welvovan.karte.models.medical_institution.SearchConditionsModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch


/**
 * 医療機関検索条件設定画面のViewModel。
 */
class SearchConditionsViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    private val medicalInstitutionUseCase: MedicalInstitutionUseCase,
    val trackerUseCase: TrackerUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /** マイカルテのON/OFF状態 */
    var mykarteEnabled: Boolean = false

    /**
     * Holds the location last passed to buildSearchConditions.
     */
    var currentLocation: LatLng? = null

    /** 検索条件の変更を通知するLiveData */
    val searchConditionsChanged = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData<Boolean>()
    val dismissEvent = MutableLiveData<Unit>()

    /** 選択中の施設種別 */
    var facilityType: FacilityType = FacilityType.ALL

    /** サブ診療科テキスト表示用 */
    var subSubjectsText: String = ""

    /** 選択中の診療科一覧 */
    private val selectedSubjects = ArrayList<MedicalSubjectsModel>()

    /**
     * 施設種別を「薬局」にし、診療科を「未選択」にリセットする
     */
    fun resetToPharmacy() {
        // Uses MedicalSubjectsManager.unspecifiedItem, which is captured by a successful
        // loadSubjectsList.
        facilityType = FacilityType.PHARMACY

        selectedSubjects.clear()
        selectedSubjects.add(MedicalSubjectsManager.unspecifiedItem)
        updateSubSubjectsText()
        searchConditionsChanged.value = true
    }

    /**
     * トラッキングイベントを送信する
     * @param event 送信するイベント
     */
    fun trackEvent(event: Any) {
        trackerUseCase.sendEvent(event)
    }

    /**
     * 選択中の診療科一覧を取得する
     * @return 選択中の診療科一覧
     */
    fun getSelectedSubjects(): ArrayList<MedicalSubjectsModel> {
        // Returns the ViewModel's own list, not a copy, so a caller that changes it changes the
        // stored selection.
        return selectedSubjects
    }

    /**
     * 検索条件モデルを取得する
     * @param location 位置情報
     * @return 検索条件モデル
     */
    fun buildSearchConditions(location: LatLng): SearchConditionsModel {
        this.currentLocation = location
        // The model carries the flag as an Int, so enabled gives 1 and disabled gives 0;
        // applyConditions reads it back.
        val flag = if (mykarteEnabled) 1 else 0

        // 「薬局」の場合は「未選択」を選択する
        if (facilityType == FacilityType.PHARMACY) {
            // This overwrites the stored selection as well, but subSubjectsText keeps its old
            // value until updateSubSubjectsText is next called.
            selectedSubjects.clear()
            selectedSubjects.add(MedicalSubjectsManager.unspecifiedItem)
        }
        // The list is copied so that a later clear in applyConditions or resetToPharmacy does not
        // empty the returned model's subjects.
        val returnSubjects = ArrayList<MedicalSubjectsModel>()
        returnSubjects.addAll(selectedSubjects)
        // 検索条件モデルを作成する
        val searchConditions = SearchConditionsModel(
            location.latitude,
            location.longitude,
            facilityType.typeInt,
            flag,
            returnSubjects
        )
        return searchConditions
    }

    /**
     * 検索条件を適用する
     *
     * @param conditions 適用する検索条件
     */
    fun applyConditions(conditions: SearchConditionsModel) {
        // Any mykarteFlag other than 1, for example 0 or 2, turns mykarte off.
        facilityType = FacilityType.getFacilityType(conditions.facilityType)
        mykarteEnabled = conditions.mykarteFlag == 1
        selectedSubjects.clear()
        // The subjects are copied into the existing list, so the model's own list is not shared
        // with this ViewModel.
        selectedSubjects.addAll(conditions.subjects)
        updateSubSubjectsText()
        searchConditionsChanged.value = true
    }

    /**
     * サブ診療科テキストを更新する
     */
    fun updateSubSubjectsText() {
        // Subjects named A and B give "A,B", and an empty selection gives "".
        val subSubjectTextBuilder = StringBuilder()
        selectedSubjects.forEach {
            if (subSubjectTextBuilder.isNotEmpty()) {
                subSubjectTextBuilder.append(",")
            }
            subSubjectTextBuilder.append(it.name)
        }
        subSubjectsText = subSubjectTextBuilder.toString()
    }

    /**
     * 診療科リストを取得する
     */
    fun loadSubjectsList() {
        // The work runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            // オフラインの場合
            if (!NetworkUtils.isNetworkConnect(context)) {
                // When offline, only an error is shown and no request is made.
                errorMessage.value = AlertMessageModel(null, context.getString(R.string.location_offline), false)
                return@launch
            }

            when (val result = apiCall { medicalInstitutionUseCase.getSavedConditions() }) {
                is Resource.Success -> {
                    val subjects = result.data
                    // A null or empty result counts as an error, and the shared list keeps its
                    // previous contents.
                    if (subjects.isNullOrEmpty()) {
                        errorMessage.value = AlertMessageModel(null, context.getString(R.string.default_error_id20000), false)
                        return@launch
                    }
                    // The shared list is replaced, not merged, so other readers of
                    // MedicalSubjectsManager see only the latest result.
                    MedicalSubjectsManager.list.clear()
                    MedicalSubjectsManager.list.addAll(subjects)

                    // 未選択項目を取得し保持しておく
                    MedicalSubjectsManager.unspecifiedItem = subjects.first { it.code == "00" && it.parentCode == "00" }

                    // 未選択にして、テキストを作って反映
                    selectedSubjects.add(MedicalSubjectsManager.unspecifiedItem)
                    updateSubSubjectsText()

                    // 検索条件変更したことを通知
                    searchConditionsChanged.value = true
                }
                is Resource.Failure -> {
                    // A Failure result only sets duplicateEvent and shows no errorMessage.
                    duplicateEvent.value = true
                }
                else -> {
                    // Any other Resource kind shows the generic error message.
                    errorMessage.value = AlertMessageModel(null, context.getString(R.string.default_error_id20000), false)
                }
            }
        }
    }
}
