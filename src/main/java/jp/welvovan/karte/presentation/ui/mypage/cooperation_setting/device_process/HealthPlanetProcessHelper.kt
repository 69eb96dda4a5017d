/*
 * Starts the Health Planet row through DeviceProcessHelper.startOrConfirmRelease, passing its
 * service code, the tnt name for the confirm message and HealthPlanetProcessCallback to handle the
 * release answer.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.device_process

import android.app.Activity
import jp.welvovan.karte.R
import jp.welvovan.karte.models.devices.DeviceServiceCode
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.CooperationSettingViewModel

/** Health Planet's row: link page when unlinked, else a release after the user's yes. */
object HealthPlanetProcessHelper {
    fun startCooperation(activity: Activity, viewModel: CooperationSettingViewModel) =
        DeviceProcessHelper.startOrConfirmRelease(activity, viewModel, DeviceServiceCode.HEALTHPLANET.serviceCode,
            R.string.cooperation_name_tnt, HealthPlanetProcessCallback(viewModel))
}
