/*
 * Groups three nullable alert thresholds, each read from its own snake_case key. Blood sugar has a
 * min and a max, while both blood pressure entries have only a max. Any of the three is null when
 * absent.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class PatientAlertConfig (
    @SerializedName("blood_sugar")
    val bloodSugar: PatientBloodSugar?,
    @SerializedName("blood_pressure_systolic")
    val bloodPressureSystolic: PatientBloodPressureSystolic?,
    @SerializedName("blood_pressure_diastolic")
    val blood_pressure_diastolic: PatientBloodPressureDiastolic?,) : Serializable
