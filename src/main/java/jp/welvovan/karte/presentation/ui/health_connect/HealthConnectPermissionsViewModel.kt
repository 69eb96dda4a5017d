/*
 * Checks whether the Health Connect client already holds every required permission and publishes
 * the answer for the permission screen to observe.
 */
package jp.welvovan.karte.presentation.ui.health_connect

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.health_connect.HealthConnectUseCase
import jp.welvovan.karte.extensions.healthConnectClient
import jp.welvovan.karte.extensions.permissions
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import kotlinx.coroutines.launch

class HealthConnectPermissionsViewModel @Inject constructor(
    val healthConnectUseCase: HealthConnectUseCase
) :
    BaseViewModel() {
    val grantedResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Runs in viewModelScope, so the result is dropped if the view model is cleared first; setting
     * value directly works because that scope runs on the main thread.
     */
    fun checkPermissions(context: Context) {
        viewModelScope.launch {
            val granted = healthConnectClient(context)
                .permissionController
                .getGrantedPermissions()
            grantedResult.value = granted.containsAll(permissions)
        }
    }
}
