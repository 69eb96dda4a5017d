package jp.welvovan.karte.models.activities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 歩行データ
 */
@Keep
data class StepRequestWalkingModel(

    /**
     * カロリー
     */
    val calories: Float? = null,

    /**
     * 距離
     */
    val distance: Float? = null,

    /**
     * 歩数
     */
    @SerializedName("step_count")
    val stepCount: Int? = null,

    /**
     * 歩行時間
     */
    @SerializedName("walking_time")
    val walkingTime: Int? = null,

    /**
     * 歩行種別
     */
    @SerializedName("walking_class")
    val walkingClass: String = "0",
)
