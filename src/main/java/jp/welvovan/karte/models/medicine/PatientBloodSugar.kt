/*
 * Holds an integer range with a lower bound, min, and an upper bound, max.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PatientBloodSugar (
    val min: Int,
    val max: Int,) : Serializable
