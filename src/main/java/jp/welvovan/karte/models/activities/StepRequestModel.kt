package jp.welvovan.karte.models.activities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 歩数送信データのリクエストモデル
 */
@Keep
data class StepRequestModel(

    /**
     * 日付
     */
    @SerializedName("record_date")
    val recordDate: String,

    /**
     * 日付に紐づくデータ
     */
    @SerializedName("record_data")
    val recordData: StepRequestRecordDataModel,

    /**
     * デバイスSID
     */
    @SerializedName("device_sid")
    val deviceSid: String? = null,

    /**
     * 記録時間
     */
    @SerializedName("recoreded_at")
    val recorededAt: String
)
