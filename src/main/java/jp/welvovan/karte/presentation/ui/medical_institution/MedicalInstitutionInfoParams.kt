/*
 * Three parameterless cases made Parcelable by @Parcelize, so a value can travel in a Bundle and
 * be matched exhaustively with when.
 */
package jp.welvovan.karte.presentation.ui.medical_institution

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class MedicalInstitutionInfoParams : Parcelable {
    @Parcelize
    object FromPrescriptionTransmit : MedicalInstitutionInfoParams()

    @Parcelize
    object FromSearchMedical : MedicalInstitutionInfoParams()

    @Parcelize
    object FromPayment : MedicalInstitutionInfoParams()
}
