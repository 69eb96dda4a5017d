/*
 * Holds one timed segment of a sleep record, with Gson mapping start_datetime, and is Serializable
 * for passing.
 */
package jp.welvovan.karte.models.sleep

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class DetailModel(
        @SerializedName("start_datetime")
        val startDatetime : String,

        val seconds: Int,
        val level: Int
) : Serializable
