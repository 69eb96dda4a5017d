/*
 * Backs a medical institution detail screen, covering the institution's details, whether it is a
 * registered family doctor, card and partner payment status, the card-registration link, and
 * saving the institution as a family doctor. Each public method launches a coroutine in
 * viewModelScope, wraps one use-case call in apiCall, and turns the Resource result into LiveData
 * values the view observes. The shared institution must be assigned before any method that reads
 * its welvovanFacilityCode runs, and getFacilityMedicalDetail replaces it with the fetched detail.
 * A detail load turns the loading indicator on, and the family-doctor check that it chains to
 * turns it off.
 */
package jp.welvovan.karte.presentation.ui.medical_institution

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.mypage.payment.PaymentUseCase
import jp.welvovan.karte.domain.usecase.mypage.search_medical_institution.MedicalInstitutionUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.medical_institution.MedicalInstitutionModel
import jp.welvovan.karte.models.payment.PartnerResponse
import jp.welvovan.karte.models.payment.PaynowModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.presentation.ui.terms_service.new_register.TermsOfServiceType
import jp.welvovan.karte.utils.SchemeValueType

import kotlinx.coroutines.launch

import helper.FormatHelper

class MedicalInstitutionInfoViewModel @Inject constructor(
    private val context: Context,
    val trackerUseCase: TrackerUseCase,
    baseUseCase: BaseUseCase,
    private val medicalInstitutionUseCase: MedicalInstitutionUseCase,
    private val paymentUseCase: PaymentUseCase,
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /**
     * Read by most methods here, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var institution: MedicalInstitutionModel
    lateinit var params: MedicalInstitutionInfoParams

    val isSubmitting: MutableLiveData<Boolean> = MutableLiveData()
    val isRegistering: MutableLiveData<Boolean> = MutableLiveData()
    val termsOfServiceType: MutableLiveData<TermsOfServiceType> = MutableLiveData()
    val isFamilyDoctor: MutableLiveData<Boolean> = MutableLiveData()
    val familyDoctorRegistered: MutableLiveData<Unit> = MutableLiveData()
    val unitEvent: MutableLiveData<Unit> = MutableLiveData()
    val partnerResponse: MutableLiveData<PartnerResponse> = MutableLiveData()
    val paynowModel: MutableLiveData<PaynowModel> = MutableLiveData()
    val cardResistedType: MutableLiveData<CardResistedType> = MutableLiveData()
    val cancelledEvent: MutableLiveData<Unit> = MutableLiveData()
    val institutionLoaded: MutableLiveData<Unit> = MutableLiveData()

    /**
     * Sets cardResistedType from the payment history's isResisted flag. A Cancelled result sets
     * retryEvent, and null data or any other result shows the generic error alert.
     */
    fun checkCardResisted() {
        viewModelScope.launch {
            loadingEvent.value = true
            val payment = apiCall { paymentUseCase.getPaymentHistory() }
            when (payment) {
                is Resource.Success -> {
                    payment.data?.let {
                        // For example, isResisted true posts Registered, and false posts
                        // Unregistered.
                        cardResistedType.value = if (it.isResisted) CardResistedType.Registered else CardResistedType.Unregistered
                    } ?: showErrorAlert()
                }
                is Resource.Cancelled -> {
                    retryEvent.value = Unit
                }
                else -> showErrorAlert()
            }
        }
    }

    /**
     * Fetches the full detail by the current institution's facility code and replaces institution
     * with it. On success it then runs the family-doctor check, which clears the loading
     * indicator. A Failure sets duplicateEvent instead of showing the error alert.
     */
    fun getFacilityMedicalDetail() {
        viewModelScope.launch {
            loadingEvent.value = true
            val facilityResponse = apiCall {
                medicalInstitutionUseCase.getInstitutionDetail(institution.welvovanFacilityCode)
            }
            when (facilityResponse) {
                is Resource.Success -> {
                    facilityResponse.data?.let {
                        institution = it
                        // Runs before institutionLoaded fires, so observers reading institution
                        // see the model after this call.
                        institution.setSubscriptions()
                        institutionLoaded.value = Unit
                        // Called only after institution has been replaced, so the match uses the
                        // freshly loaded facility code.
                        checkFamilyDoctorRegistered()
                    } ?: showErrorAlert()
                }
                is Resource.Failure -> {
                    duplicateEvent.value = true
                }
                else -> showErrorAlert()
            }
        }
    }

    // Marks whether the loaded institution is among the registered family doctors
    private fun checkFamilyDoctorRegistered() {
        viewModelScope.launch {
            val response =
                apiCall { medicalInstitutionUseCase.getFacilityList() }
            when (response) {
                is Resource.Success -> {
                    // Matches by welvovanFacilityCode only. An empty list gives false, and null data
                    // leaves isFamilyDoctor unchanged.
                    response.data?.let { institutionList ->
                        isFamilyDoctor.value = institutionList.any { model -> model?.welvovanFacilityCode == institution.welvovanFacilityCode }
                    }
                }
                else -> {
                }
            }
            // Runs for every result, including failures, so the indicator turned on by
            // getFacilityMedicalDetail is always cleared.
            loadingEvent.value = false
        }
    }

    /**
     * Loads partner payment details for the current facility without touching the loading
     * indicator. A Cancelled result goes to cancelledEvent, unlike the other methods, which use
     * retryEvent.
     */
    fun checkPartner() {
        viewModelScope.launch {
            val partnerResult =
                apiCall { paymentUseCase.getPaymentDetail(institution.welvovanFacilityCode) }
            when (partnerResult) {
                is Resource.Success -> {
                    partnerResult.data?.let {
                        partnerResponse.value = it
                    } ?: showErrorAlert()
                }
                is Resource.Cancelled -> {
                    cancelledEvent.value = Unit
                }
                else -> showErrorAlert()
            }
        }
    }

    /**
     * Clears loading before examining the result, so the indicator stops on every outcome. The
     * returned URL is rewritten by FormatHelper.createSchemeUrl for CreditRegister, and a null
     * rewrite shows the error alert.
     */
    fun getRequestCardRegisterUrl() {
        viewModelScope.launch {
            val response = apiCall { paymentUseCase.getPaymentMethods() }
            loadingEvent.value = false
            when (response) {
                is Resource.Success -> {
                    response.data?.let { baseModel ->
                        val url = FormatHelper.createSchemeUrl(context,
                            baseModel.url,
                            SchemeValueType.CreditRegister)
                        url?.let { u ->
                            paynowModel.value = baseModel.copy(url = u)
                        } ?: run {
                            showErrorAlert()
                        }
                    } ?: showErrorAlert()
                }
                is Resource.Cancelled -> {
                    retryEvent.value = Unit
                }
                else -> showErrorAlert()
            }
        }
    }

    /**
     * Shared fallback for null data and unexpected results: a retry-later message with a null
     * first argument.
     */
    private fun showErrorAlert() {
        errorMessage.value = AlertMessageModel(null, context.getString(R.string.error_retry_later), false)
    }

    /**
     * Saves the current institution, so getFacilityMedicalDetail or the caller must have set it.
     * Success fires familyDoctorRegistered, a Failure sets duplicateEvent, and any other result
     * shows the error alert.
     */
    fun registerFamilyDoctor() {
        viewModelScope.launch {
            loadingEvent.value = true
            val changeApiResult =
                apiCall { medicalInstitutionUseCase.saveInstitution(institution) }
            when (changeApiResult) {
                is Resource.Success -> {
                    familyDoctorRegistered.value = Unit
                }
                is Resource.Failure -> {
                    duplicateEvent.value = true
                }
                else -> showErrorAlert()
            }
        }
    }
}
