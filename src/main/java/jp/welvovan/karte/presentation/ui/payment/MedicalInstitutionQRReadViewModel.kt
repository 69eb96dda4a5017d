/*
 * Looks up a medical institution from a scanned QR code string and hands the outcome to observers
 * through LiveData. getFacility runs the use case call inside apiCall on viewModelScope, then
 * branches on the returned Resource type. A usable model goes into facility. A missing model, or
 * one without a Welvovan facility code, becomes an errorMessage alert. Failure and Cancelled
 * results are routed to the inherited duplicateEvent and retryEvent channels.
 */
package jp.welvovan.karte.presentation.ui.payment

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.mypage.search_medical_institution.MedicalInstitutionUseCase
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.medical_institution.MedicalInstitutionModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel

import kotlinx.coroutines.launch

class MedicalInstitutionQRReadViewModel @Inject constructor(
    context: Context,
    private val medicalInstitutionUseCase: MedicalInstitutionUseCase,
    baseUseCase: BaseUseCase,
) : BaseCheckViewModel(context, baseUseCase) {

    /**
     * Receives a model only after it passes the facility-code check, so observers never see a
     * rejected lookup here.
     */
    val facility = MutableLiveData<MedicalInstitutionModel>()

    fun getFacility(context: Context, qrCode: String) {
        viewModelScope.launch {
            when (val response =
                apiCall { medicalInstitutionUseCase.getInstitutionReviews(qrCode) }) {
                is Resource.Success -> {
                    val data = response.data
                    // A Success that carries no data is reported with the generic API failure
                    // alert, and facility keeps its previous value.
                    if (data != null) {
                        // A facility without a Welvovan facility code cannot be used here
                        if (TextUtils.isEmpty(data.welvovanFacilityCode)) {
                            errorMessage.value = AlertMessageModel(null, context.getString(R.string.WELVOVAN_QR_READ_07), false)
                        } else {
                            facility.value = data
                        }
                    } else {
                        errorMessage.value = AlertMessageModel(null, context.getString(R.string.failure_api_message), false)
                    }
                }
                is Resource.Failure -> {
                    duplicateEvent.value = true
                }
                is Resource.Cancelled -> {
                    retryEvent.value = Unit
                }
                else -> {
                    // Any Resource variant other than Success, Failure or Cancelled falls back to
                    // the same generic API failure alert.
                    errorMessage.value = AlertMessageModel(null, context.getString(R.string.failure_api_message), false)
                }
            }
        }
    }
}
