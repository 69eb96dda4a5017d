/*
 * Image entry made Parcelable by the Parcelize plugin, which builds its parceling code from the
 * constructor.
 */
package jp.welvovan.karte.models.medicine

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class PrescriptionImageModel(val imageId: Long, val isStorage: Boolean, val prescriptionImage: String, val prescriptionImageThumbnail: String) : Parcelable
