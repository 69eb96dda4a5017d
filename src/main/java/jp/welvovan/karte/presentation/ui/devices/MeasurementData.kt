/*
 * Sealed parent for measurement payloads passed to the confirm dialog, whose when has a branch
 * only for BloodPressureList.
 */
package jp.welvovan.karte.presentation.ui.devices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class MeasurementData: Parcelable {

    /**
     * 血圧計：パック測定
     */
    @Parcelize
    data class BloodPressureList(
        // 計測データ表示型
        val data: List<BloodPressure>): MeasurementData()
}
