/*
 * Full sleep record log: the same date and data as SleepModel, plus user agent, enable and delete
 * flags, and three timestamps held as strings.
 */
package jp.welvovan.karte.models.sleep

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class SleepRecordLogsModel(
    val id: String,
    @SerializedName("record_date") val recordDate: String,
    @SerializedName("record_data") val recordData: SleepRecordDataModel,
    @SerializedName("user_agent") val userAgent: String,
    @SerializedName("enable_flag") val enableFlag: Boolean,
    @SerializedName("delete_flag") val deleteFlag: Boolean,
    @SerializedName("recorded_at") val recordedAt: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
) : Serializable
