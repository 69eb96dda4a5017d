/*
 * Exchanges an external access token for connection credentials, then uses the returned access
 * token to fetch the patient record, and reports the outcome through two LiveData fields. One
 * coroutine runs both calls in order, and the patient call starts only after the credentials check
 * passes. A failed call or a blank credential sets loginError to true, while success publishes the
 * connection and patient together as one pair.
 */
package jp.welvovan.karte.presentation.ui.login.docomo_login

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import connection.ConnectionModel
import jp.welvovan.karte.domain.usecase.auth.AuthUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.patient.PatientModel
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlin.Pair
import kotlinx.coroutines.launch
import util.Logger
import javax.inject.Inject

class DocomoLoginViewModel @Inject internal constructor(
    val trackerUseCase: TrackerUseCase,
    val authUseCase: AuthUseCase
) :
    BaseViewModel(), TrackerContract.ViewModel {

    /**
     * Set only when both calls succeed, so observers receive the credentials and the patient
     * record at once.
     */
    val connectionPatientResult = MutableLiveData<Pair<ConnectionModel, PatientModel>>()
    /**
     * Only ever set to true; no path in this class resets it to false.
     */
    val loginError = MutableLiveData<Boolean>()

    fun getConnectionInfo(accessToken: String) {
        viewModelScope.launch {

            val connectionResult = apiCall {
                authUseCase.fetchRegisterStatus(accessToken)
            }

            // Any result other than Success counts as a failure, so the patient call is never
            // attempted.
            if (connectionResult !is Resource.Success) {

                Logger.log("### authUseCase.connectionInfo error:[$connectionResult] ###")
                loginError.value = true
                return@launch
            } else {

                val connectionModel = connectionResult.data

                Logger.log("### authUseCase.connectionInfo Success:[$connectionResult] ###")
                Logger.log("### authUseCase.connectionInfo Success connectionModel:[$connectionModel] ###")

                // TextUtils.isEmpty treats null as empty, so a null model also takes the error
                // branch.
                if (TextUtils.isEmpty(connectionModel?.tokenType) || TextUtils.isEmpty(
                        connectionModel?.accessToken
                    ) || TextUtils.isEmpty(connectionModel?.refreshToken)
                ) {
                    loginError.value = true
                } else {
                    //ユーザのpatient情報を取得
                    val patientResult = apiCall {
                        // The non-null assertions hold because the emptiness check above has
                        // already rejected a null model or a null accessToken.
                        authUseCase.fetchPatient(connectionModel!!.accessToken!!)
                    }
                    Logger.log("### authUseCase.getUserPatient:[$patientResult] ###")

                    when (patientResult) {
                        is Resource.Success -> {
                            val patientModel = patientResult.data
                            connectionPatientResult.value = Pair(connectionModel!!, patientModel!!)
                        }
                        else -> {
                            loginError.value = true
                        }
                    }

                }
            }
        }
    }

}
