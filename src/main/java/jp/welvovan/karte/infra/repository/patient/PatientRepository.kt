/*
 * Declares patient calls. All but getPatientById take no arguments, and the star-projected delete
 * Call leaves its response body untyped.
 */
package jp.welvovan.karte.infra.repository.patient

import jp.welvovan.karte.models.patient.PatientModel
import jp.welvovan.karte.models.patient.PatientRewardsModel
import retrofit2.Call

interface PatientRepository{

    // 患者の現在のデータを取得する
    fun getPatient(): Call<PatientModel>

    // アカウントを削除する
    fun deletePatient(): Call<*>

    fun getPatientById(id: String): Call<PatientModel>

    // ポイントを付与し、本日の付与ポイントを取得する
    fun addPoint(): Call<PatientRewardsModel>
}
