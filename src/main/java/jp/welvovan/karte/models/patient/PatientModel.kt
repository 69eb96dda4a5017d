/*
 * Carries a patient's height, weight, record and cooperation timestamps as strings, and the linked
 * user. Every field is nullable, so any of them may be absent.
 */
package jp.welvovan.karte.models.patient

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import jp.welvovan.karte.models.common.UserModel

@Keep
data class PatientModel(

  val id: String?,
  val height: Float?,
  val weight: Float?,
  @SerializedName("recorded_at") val recordedAt: String?,
  @SerializedName("cooperated_at") val cooperatedAt: String?,
  val user: UserModel?

) : Serializable{
}
