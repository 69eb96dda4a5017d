/*
 * Acts only when isShow is true, and works on the list entry at fitbitIndex; the other two flags
 * are ignored.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.device_process

import android.content.Context

import java.util.List

import jp.welvovan.karte.models.devices.CooperationModel
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.CooperationSettingViewModel


internal class FitbitProcessCallback (
        private val viewModel: CooperationSettingViewModel,
        private val list: List<CooperationModel>,
        private val fitbitIndex: Int,
        private val context: Context
) : Function3<Boolean, Boolean, Boolean, Unit> {
    override fun invoke(
            isShow: Boolean,
            @Suppress("UNUSED_PARAMETER") isPositive: Boolean,
            @Suppress("UNUSED_PARAMETER") isNegative: Boolean
    ) {
        if (!isShow) {
            return
        }
        // temporaryStatus gets the opposite of the entry's status (0 becomes 1, any other value
        // becomes 0), while updateCooperation receives the unchanged status. For status 0, that
        // gives temporaryStatus 1 and a call with 0.
        viewModel.temporaryStatus.value = if (list.get(fitbitIndex).status == 0) 1 else 0
        DeviceProcessHelper.updateCooperation(context, list.get(fitbitIndex)
                .status, viewModel
        )
    }
}
