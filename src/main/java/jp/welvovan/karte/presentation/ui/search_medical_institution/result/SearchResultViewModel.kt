/*
 * Loads medical institutions near a chosen location and keeps two result sets for the search
 * screens. createInstitutionList sends the same conditions twice, with mycartePriorityFlag 0 for
 * mapResults and 1 for listResults. The second request runs only if the first succeeds. Only a
 * successful second request sets isListLoaded, which the list fragment observes. Failures set
 * duplicateEvent, and other results post a generic alert through errorMessage.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution.result

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.mypage.search_medical_institution.MedicalInstitutionUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.medical_institution.Distance
import jp.welvovan.karte.models.medical_institution.MedicalInstitutionModel
import jp.welvovan.karte.models.medical_institution.SearchConditionsModel
import jp.welvovan.karte.models.medical_institution.SearchConditionsRequestModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch

class SearchResultViewModel @Inject constructor(
    val context: Context,
    baseUseCase: BaseUseCase,
    private val medicalInstitutionUseCase: MedicalInstitutionUseCase,
    val trackerUseCase: TrackerUseCase,
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    val isLoadingMap = MutableLiveData<Boolean>()
    val isLoadingList = MutableLiveData<Boolean>()
    val isRangeChanged = MutableLiveData<Boolean>()
    val isSearchEnabled = MutableLiveData<Boolean>()
    val isEmptyResult = MutableLiveData<Boolean>()

    // 選択された医療機関
    val selectedInstitution = MutableLiveData<MedicalInstitutionModel>()

    val isMapShown = MutableLiveData<Boolean>()
    val isMapLoaded = MutableLiveData<Boolean>()
    val isListShown = MutableLiveData<Boolean>()
    val isRefreshing = MutableLiveData<Boolean>()
    val isFirstLoad = MutableLiveData<Boolean>()

    /**
     * Must be assigned before createInstitutionList runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var searchConditions: SearchConditionsModel

    // 現在位置
    val currentLocation = MutableLiveData<LatLng>()

    val isListLoaded = MutableLiveData<Boolean>()
    val isMapLoadedFlag = MutableLiveData<Boolean>()

    // 地図結果リスト
    val mapResults = arrayListOf<MedicalInstitutionModel>()

    // 一覧結果リスト
    val listResults = arrayListOf<MedicalInstitutionModel>()

    // 距離
    var distance: Distance = Distance.RANGE_500

    // 座標
    var location = LatLng(35.688313449778, 139.77680316139)

    // 距離リスト
    val distanceOptions = Distance.values()

    private val resultState = MutableLiveData<Boolean>()

    /**
     * Tracker
     */

    fun trackEvent(type: Any) {
        trackerUseCase.sendEvent(type)
    }

    /**
     * Runs in viewModelScope, so the work stops when the view model is cleared. Calling it twice
     * quickly can interleave the clear and addAll steps on the shared lists.
     */
    fun createInstitutionList() {
        viewModelScope.launch {

            val response = apiCall {
                // This mutates the shared searchConditions object itself, so the second request
                // reuses the same latitude and longitude without setting them again.
                searchConditions.run {
                    latitude = location.latitude
                    longitude = location.longitude
                }
                medicalInstitutionUseCase(
                        SearchConditionsRequestModel(
                                searchConditions = searchConditions,
                                mycartePriorityFlag = 0,
                                distance = distance.range
                        )
                )
            }
            when (response) {
                is Resource.Success -> {
                    mapResults.clear()
                    // If a success carries null data, the list was already cleared and stays
                    // empty.
                    response.data?.let {
                        mapResults.addAll(it.pickupFacilities)
                        mapResults.addAll(it.generalFacilities)

                        // setSubscriptions is called on every model after pickup and general
                        // facilities are merged, pickup first.
                        mapResults.onEach { model ->
                            model.setSubscriptions()
                        }
                    }

                    // Sent only after the first request succeeds, with the same conditions and
                    // distance. Only the flag differs, so the map and list can hold different
                    // results.
                    val responseList = apiCall {

                        medicalInstitutionUseCase(
                                SearchConditionsRequestModel(
                                        searchConditions = searchConditions,
                                        mycartePriorityFlag = 1,
                                        distance = distance.range
                                )
                        )
                    }

                    when (responseList) {
                        is Resource.Success -> {
                            listResults.clear()
                            responseList.data?.let {
                                listResults.addAll(it.pickupFacilities)
                                listResults.addAll(it.generalFacilities)

                                listResults.onEach { model ->
                                    model.setSubscriptions()
                                }
                            }
                            // Set after listResults is filled so the observer reads the final
                            // size. It is set even when data was null, which the fragment shows as
                            // empty.
                            isListLoaded.value = true

                        }
                        is Resource.Failure -> {
                            // This Failure branch only signals duplicateEvent and leaves both
                            // lists as they were.
                            duplicateEvent.value = true
                        }
                        else -> {
                            // Any response that is neither Success nor Failure shows a
                            // non-cancellable alert with no title.
                            errorMessage.value =
                                    AlertMessageModel(null, context.getString(R.string.alert_message_failed), false)
                        }
                    }

                }
                is Resource.Failure -> {
                    duplicateEvent.value = true
                }
                else -> {
                    errorMessage.value =
                            AlertMessageModel(null, context.getString(R.string.alert_message_failed), false)
                }
            }
        }
    }
}
