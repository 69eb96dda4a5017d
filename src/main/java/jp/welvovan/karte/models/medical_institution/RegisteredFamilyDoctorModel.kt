/*
 * Describes one registered hospital by prefecture, city and facility codes and a version, all
 * read-only once built.
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * dcfFacilityCode alone has a default, so Kotlin callers may omit it.
 */
@Keep
data class RegisteredFamilyDoctorModel(
    @SerializedName("area_prefecture_code") val areaPrefectureCode: String,
    @SerializedName("area_city_code") val areaCityCode: String,
    @SerializedName("welvovan_facility_code") val welvovanFacilityCode: String,
    @SerializedName("hospital_name") val hospitalName: String,
    val version: String,
    @SerializedName("dcf_facility_code") val dcfFacilityCode: String = ""
) : Serializable
