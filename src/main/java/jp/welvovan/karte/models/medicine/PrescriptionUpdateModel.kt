/*
 * Carries an id and a record date, with no serialized-name overrides.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PrescriptionUpdateModel(val id: Int, val recordDate: String): Serializable
