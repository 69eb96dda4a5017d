/*
 * Reacts to a three-button dialog. A positive answer asks DeviceProcessHelper to update
 * cooperation with the fixed status 1, and a negative or neutral answer sets progressFlag to true.
 * The checks are independent, so both branches run if several flags are true.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.device_process

import android.content.Context

import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.CooperationSettingViewModel


internal class FitbitMenuProcessCallback(
        private val context: Context,
        private val viewModel: CooperationSettingViewModel
) : Function3<Boolean, Boolean, Boolean, Unit> {
    override fun invoke(
            isPositive: Boolean,
            isNegative: Boolean,
            isNeutral: Boolean
    ) {
        if (isPositive) {
            DeviceProcessHelper.updateCooperation(context, 1, viewModel)
        }
        if (isNegative || isNeutral) {
            viewModel.progressFlag.value = true
        }
    }
}
