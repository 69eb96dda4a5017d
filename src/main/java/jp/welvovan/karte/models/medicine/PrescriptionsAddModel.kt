/*
 * Wraps the prescription record list that the transmit add and log models carry as record_data.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PrescriptionsAddModel(val prescriptions: List<PrescriptionRecordModel>) : Serializable
