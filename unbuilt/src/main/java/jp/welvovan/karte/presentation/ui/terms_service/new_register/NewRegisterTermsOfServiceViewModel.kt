package jp.welvovan.karte.presentation.ui.terms_service.new_register

import android.content.Context
import androidx.compose.runtime.b_2
import androidx.lifecycle.j_2
import androidx.lifecycle.viewModelScope
import com.google.android.play.core.assetpacks.t0_2
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.domain.usecase.disclosure.DisclosureUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.disclosure.DisclosureModel
import jp.welvovan.karte.models.disclosure.ValidateDisclosureModel
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch
import javax.inject.Inject

class NewRegisterTermsOfServiceViewModel @Inject constructor(
    val context:Context,private val trackerUseCase: TrackerUseCase,
    private val disclosureUseCase : DisclosureUseCase
): BaseViewModel(),
    TrackerContract.ViewModel {
        var isAgreed = false
        lateinit var disclosureModel: DisclosureModel

        val isValid = j_2<Boolean>()

        val isLoading = j_2<Boolean>()

        val isError = j_2<Boolean>()

        val consentCompleted = j_2<Boolean>()

        var validateDisclosureModel : ValidateDisclosureModel? = null
        

    /**
     * With no validation model, consent completes at once. Otherwise the result must be Success
     * before consentCompleted is emitted.
     */
    fun onConsent(){
        viewModelScope.launch {
            validateDisclosureModel ?: let {
                // Nothing to validate: the consent is completed right away
                trackerUseCase.sendEvent(FirebaseAnalyticsEventType.TERMS_SERVICE)
                consentCompleted.j(true)
                return@launch
            }
            // If this check fails, only the error is raised; loading is never started and nothing
            // is tracked.
            if(!t0_2.a(context)){
                b_2.b(2131820828, errorId)
                return@launch 
            }else{
                loadingEvent.j(true)
            }
            // Tracking happens only after the check passes.
            trackerUseCase.sendEvent(FirebaseAnalyticsEventType.TERMS_SERVICE)
            val result = apiCall  { disclosureUseCase.validateDisclosure(validateDisclosureModel!!) }
            when(result){
                is Resource.Success->{ consentCompleted.j(true) }
                else ->{
                    // Any non-Success result shows this error and leaves consentCompleted unset.
                    b_2.b(R.string.validated_disclosure_err, errorId)
                }
            }
            // Loading is cleared on both success and failure.
            loadingEvent.j(false)
        }
    }
}
