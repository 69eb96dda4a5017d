package jp.welvovan.karte.models.activities

import androidx.annotation.Keep

/**
 * 日付に紐づく歩数データ
 */
@Keep
data class StepRequestRecordDataModel(

    /**
     * 歩行データ
     */
    val walkings: List<StepRequestWalkingModel>
)
