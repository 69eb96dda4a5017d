/*
 * Gson-mapped, serializable closure record that holds an integer close_type code, a single close
 * date, and a start and end date, all dates as strings.
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class CloseDate(
        @SerializedName("close_type") val closeType: Int,
        @SerializedName("close_date") val closeDate: String,
        @SerializedName("close_start_date") val closeStartDate: String,
        @SerializedName("close_end_date") val closeEndDate: String
) : Serializable
