/*
 * Records the user's consent to the terms of service and reports completion through
 * consentCompleted. onConsent runs in viewModelScope. When there is no validateDisclosureModel it
 * completes at once. Otherwise it checks the network, shows loading, sends the analytics event and
 * validates the disclosure through the use case. It then either completes or posts an error
 * message resource. The last two methods pass tracking calls straight to the tracker use case.
 */
package jp.welvovan.karte.presentation.ui.terms_service.new_register

import android.content.Context
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.domain.usecase.disclosure.DisclosureUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.disclosure.DisclosureModel
import jp.welvovan.karte.models.disclosure.ValidateDisclosureModel
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.utils.NetworkUtils
import kotlinx.coroutines.launch
import javax.inject.Inject

class NewRegisterTermsOfServiceViewModel @Inject constructor(
    val context:Context,private val trackerUseCase: TrackerUseCase,
    private val disclosureUseCase : DisclosureUseCase
): BaseViewModel(),
    TrackerContract.ViewModel {
        var isAgreed = false
        lateinit var disclosureModel: DisclosureModel

        val isValid = MutableLiveData<Boolean>()

        val isLoading = MutableLiveData<Boolean>()

        val isError = MutableLiveData<Boolean>()

        val consentCompleted = MutableLiveData<Boolean>()

        /**
         * When null, onConsent skips server validation, so set it before onConsent to require
         * validation.
         */
        var validateDisclosureModel : ValidateDisclosureModel? = null
        

    fun onConsent(){
        viewModelScope.launch {
            // The let block runs only when the property is null, and return@launch ends the
            // coroutine before the network check.
            validateDisclosureModel ?: let {
                // Nothing to validate: the consent is completed right away
                trackerUseCase.sendEvent(FirebaseAnalyticsEventType.TERMS_SERVICE)
                consentCompleted.value = true
                return@launch
            }
            // When offline, an error id is posted before loading starts, so nothing needs to be
            // reset.
            if(!NetworkUtils.isNetworkConnect(context)){
                errorResId.value = 2131820828
                return@launch 
            }else{
                loadingEvent.value = true
            }
            // Sent only after the network check, so taps made while offline are not tracked.
            trackerUseCase.sendEvent(FirebaseAnalyticsEventType.TERMS_SERVICE)
            // The !! relies on the null case having returned above, and the result is matched
            // against Resource.Success.
            val result = apiCall  { disclosureUseCase.validateDisclosure(validateDisclosureModel!!) }
            when(result){
                is Resource.Success->{ consentCompleted.value = true }
                else ->{
                    // Every non-success result gives the same validation error message.
                    errorResId.value = R.string.validated_disclosure_err
                }
            }
            // Both branches reach this line, so loading is cleared after success and after
            // failure.
            loadingEvent.value = false
        }
    }

    fun trackEvent(name: Any) = trackerUseCase.sendEvent(name)

    fun trackScreen(activity: Activity, name: Any) = trackerUseCase.trackScreen(activity, name)
}
