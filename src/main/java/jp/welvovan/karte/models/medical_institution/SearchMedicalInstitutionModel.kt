/*
 * Holds one search response: pickup facilities and general facilities as separate lists, plus page
 * information, read from the annotated JSON keys.
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class SearchMedicalInstitutionModel(@SerializedName("pickup_facilities") var pickupFacilities : List<MedicalInstitutionModel>, @SerializedName("general_facilities") var generalFacilities : List<MedicalInstitutionModel>, var page : PageInfo) : Serializable
