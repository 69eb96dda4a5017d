/*
 * Starts the e-SMBG row through DeviceProcessHelper.startOrConfirmRelease, passing its service
 * code, the ark name for the confirm message and SmbgProcessCallback to handle the release answer.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.device_process

import android.app.Activity
import jp.welvovan.karte.R
import jp.welvovan.karte.models.devices.DeviceServiceCode
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.CooperationSettingViewModel

/** e-SMBG's row: link page when unlinked, else a release after the user's yes. */
object SmbgProcessHelper {
    fun startCooperation(activity: Activity, viewModel: CooperationSettingViewModel) =
        DeviceProcessHelper.startOrConfirmRelease(activity, viewModel, DeviceServiceCode.SMBG.serviceCode,
            R.string.cooperation_name_ark, SmbgProcessCallback(viewModel))
}
