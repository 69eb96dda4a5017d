/*
 * Mirrors the HealthPlanet callback for the SMBG service. With isShow true, it resets
 * dialogTitleId (not dialogMessageId) to 0, logs a marker line and requests disconnection with the
 * SMBG service code. Otherwise it returns at once.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.device_process

import jp.welvovan.karte.models.devices.DeviceServiceCode
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.CooperationSettingViewModel


import util.Logger

internal class SmbgProcessCallback(
   private val viewModel: CooperationSettingViewModel
) : Function3<Boolean, Boolean, Boolean, Unit> {
    override fun invoke(
            isShow: Boolean,
            @Suppress("UNUSED_PARAMETER") isPositive: Boolean,
            @Suppress("UNUSED_PARAMETER") isNegative: Boolean
    ) {
        if (!isShow) {
            return
        }
        viewModel.dialogTitleId.value = 0
        Logger.log("### e-SMBG(アークレイ)の連携解除 ###")
        viewModel.smbgAndHealthPlanetDeviceDisconnect(DeviceServiceCode.SMBG.serviceCode)
    }
}
