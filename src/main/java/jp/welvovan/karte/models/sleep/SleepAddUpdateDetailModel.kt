/*
 * Mutable sleep entry for add or update requests; Gson maps fields to snake_case keys, and each
 * defaults to an empty string.
 */
package jp.welvovan.karte.models.sleep

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class SleepAddUpdateDetailModel(
        @SerializedName("start_datetime")
        var startDatetime : String = ""
        , @SerializedName("end_datetime")
        var endDatetime: String = ""
        , @SerializedName("disp_type")
        var dispType: String = ""
) : Serializable
