/*
 * Supplies the patient API's patient() call as a suspend function object that a caller invokes to
 * obtain it.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import jp.welvovan.karte.models.patient.PatientModel
import retrofit2.Call

class SendFoodInfoPatientResult (
    private val model: FoodAddUpdateViewModel
): suspend () -> Call<PatientModel>{
    override suspend fun invoke(): Call<PatientModel> = model.patientApi.patient()
}
