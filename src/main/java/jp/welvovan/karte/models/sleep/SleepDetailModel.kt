/*
 * Sleep record read through Gson, with id, start and end datetimes, display type, optional
 * DetailModel segments and device identifier.
 */
package jp.welvovan.karte.models.sleep

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * detail and deviceSid are nullable, so readers must handle null for both.
 */
@Keep
data class SleepDetailModel(
        var id : String = "",
        @SerializedName("start_datetime")
        var startDatetime : String = "",
        @SerializedName("end_datetime")
        var endDatetime: String = "",
        @SerializedName("disp_type")
        var dispType: String = "",
        val detail : List<DetailModel>? = null,
        @SerializedName("device_sid")
        var deviceSid: String? = ""
) : Serializable
