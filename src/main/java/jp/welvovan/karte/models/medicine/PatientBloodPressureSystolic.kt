/*
 * Holds one integer upper limit, max.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PatientBloodPressureSystolic (
    val max: Int,) : Serializable
