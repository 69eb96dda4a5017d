/*
 * Holds one opening period: a weekday code, plus open and close times as strings read from
 * "open_time" and "close_time".
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class VisitingHour(@SerializedName("") val weekdayCode : Int, @SerializedName("open_time") val openTime : String, @SerializedName("close_time") val closeTime : String) : Serializable
