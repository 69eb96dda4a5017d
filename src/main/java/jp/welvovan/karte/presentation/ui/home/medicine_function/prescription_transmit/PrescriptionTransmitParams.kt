/*
 * A parcelable holder for prescription images and a partner's id and name, defaulting to an empty
 * list, -1 and empty text.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit

import android.os.Parcelable
import jp.welvovan.karte.models.medicine.PrescriptionImageModel
import kotlinx.parcelize.Parcelize

@Parcelize
data class PrescriptionTransmitParams(
    val imageList: List<PrescriptionImageModel> = emptyList(),
    val partnerId: Int = -1,
    val partnerName: String = ""
) : Parcelable
