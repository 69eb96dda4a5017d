/*
 * Parcelable value for one blood-pressure reading, so lists of readings can travel in fragment
 * arguments inside MeasurementData.
 */
package jp.welvovan.karte.presentation.ui.devices

import android.os.Parcelable
import java.util.Date
import kotlinx.parcelize.Parcelize

/**
 * KARTE画面表示 データクラス
 */
@Parcelize
data class BloodPressure (
    // 計測データ日時
    val date: Date,
    // 計測データ拡張期血圧
    val diastolic: Int,
    // 計測データ収縮期血圧
    val systolic: Int,
    // 計測データ脈拍
    val pulse: Int,
    // 計測データデバイス識別ID
    val deviceSid: String,
    // 計測データ追加情報
    val extraValue: Int?
): Parcelable {
    /**
     * Lists every field, with the device ID and the extra value printed back to back.
     */
    override fun toString(): String =
        "BloodPressure(date=$date, diastolic=$diastolic, systolic=$systolic, pulse=$pulse, deviceSid=$deviceSid$extraValue)"
}
