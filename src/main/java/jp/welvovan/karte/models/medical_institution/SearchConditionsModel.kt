/*
 * Holds search criteria and renders them as one comma-joined summary: facility label, optional
 * reception label, then the subjects text.
 */
package jp.welvovan.karte.models.medical_institution

import android.content.Context
import androidx.annotation.Keep
import java.io.Serializable
import jp.welvovan.karte.R

@Keep
data class SearchConditionsModel(
    var latitude: Double,
    var longitude: Double,
    var facilityType: Int,
    var mykarteFlag: Int,
    var subjects: ArrayList<MedicalSubjectsModel>
) : Serializable {

    /**
     * Example: facility label A, mykarteFlag 1 and subjects X, Y give "A,<reception>,X,Y"; the
     * comma before the subjects is always added.
     */
    fun getConditionsText(context: Context): String {
        return StringBuilder()
            .append(
                context.getString(
                    FacilityType.getFacilityType(
                        this.facilityType
                    ).displayResId
                )
            )
            .append(if (this.mykarteFlag == 1) String.format(
                ",%s",
                context.getString(R.string.doctor_direct_reception)
            ) else "")
            .append(",")
            .append(this.getSubjectsText(context))
            .toString()
    }

    fun getSubjectsText(context: Context): String {
        // A single "00"/"00" subject means no subject was specified
        if (subjects.size == 1 && subjects[0].code == "00" && subjects[0].parentCode == "00") {
            return context.getString(R.string.medical_subjects_unspecified)
        }
        val builder = StringBuilder()
        for (category in subjects) {
            // A comma is added only once the builder holds text, so there is no leading comma; an
            // empty list yields an empty string.
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            builder.append(category.name)
        }
        return builder.toString()
    }
}
