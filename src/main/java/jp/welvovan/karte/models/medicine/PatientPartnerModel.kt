/*
 * Holds a patient's link to a partner, with its period, alert settings and timestamps, mapped by
 * Gson from snake_case JSON keys and Serializable as one object graph.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Keep stops shrinking from renaming the fields Gson fills by reflection; only periodClose is
 * declared nullable among the strings.
 */
@Keep
class PatientPartnerModel(val id: Int,
                          @SerializedName(value = "period_start") val periodStart: String,
                          @SerializedName(value = "period_end") val periodEnd: String,
                          @SerializedName(value = "period_close") val periodClose: String?,
                          @SerializedName(value = "alert_threshold") val alertThreshold: Int,
                          @SerializedName(value = "alert_config") val alertConfig: PatientAlertConfig,
                          @SerializedName(value = "created_at") val createdAt: String,
                          @SerializedName(value = "updated_at") val updatedAt: String,
                          val partner: PartnerModel) : Serializable
