/*
 * Supplies the patient API's addPoint call as a suspend function object that a caller can invoke
 * on demand.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import jp.welvovan.karte.models.patient.PatientRewardsModel
import retrofit2.Call

class SendFoodInfoAddPointResult (
    private val model: FoodAddUpdateViewModel
): suspend () -> Call<PatientRewardsModel>{
    override suspend fun invoke(): Call<PatientRewardsModel> = model.patientApi.addPoint()
}
