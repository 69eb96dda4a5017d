/*
 * Builds the body of a medical institution search request from a SearchConditionsModel. Location,
 * facility type and flag are copied across, and subject codes are derived from its subjects.
 * Paging is set to the first page. Gson writes the annotated fields under their JSON keys.
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class SearchConditionsRequestModel(@Transient var searchConditions: SearchConditionsModel, @SerializedName("mykarte_priority_display_flag") var mycartePriorityFlag: Int, var distance: Int) : Serializable {
    var latitude = 0.0
    var longitude = 0.0
    var facilityType = 0
    var mykarteFlag = 0

    @SerializedName("major_code")
    private lateinit var majorCode: String

    @SerializedName("minor_code")
    private lateinit var minorCode: ArrayList<String>

    @SerializedName("page_flag")
    var pageFlag = 0
    lateinit var page: SearchPagingModel

    /**
     * This runs after the field defaults above and replaces them. The conditions object is
     * transient, so it is left out of the serialized output.
     */
    init {
        latitude = searchConditions.latitude
        longitude = searchConditions.longitude
        facilityType = searchConditions.facilityType
        mykarteFlag = searchConditions.mykarteFlag
        majorCode = getMajorCode()
        minorCode = getMinorCode()
        pageFlag = 1
        page = SearchPagingModel()
    }

    private fun getMajorCode(): String {

        // For example, a subject with code "00" and parentCode "01" gives "01". If no such subject
        // exists, or its parentCode is null, the result is "00".
        return searchConditions.subjects.firstOrNull {
            it.code == "00"
        }?.parentCode ?: return "00"
    }

    private fun getMinorCode(): ArrayList<String> {

        val list = searchConditions.subjects.filter {
            it.code != "00"
        }

        val minorCode = arrayListOf<String>()

        // If every subject has code "00", a single "00" is sent instead of an empty list.
        if (list.isEmpty()) {
            minorCode.add("00")
        } else {
            list.forEach {
                minorCode.add(it.code)
            }
        }
        return  minorCode
    }
}
