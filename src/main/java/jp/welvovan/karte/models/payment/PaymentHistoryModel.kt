/*
 * Models one payment history entry and keeps every value as a string; date() turns its transaction
 * timestamp into a year-month-day label.
 */
package jp.welvovan.karte.models.payment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import util.DateFormatter

@Keep
data class PaymentHistoryModel(
        @SerializedName("partnerId")
        var partnerId: String,
        var name: String,
        @SerializedName("welvovan_facility_code")
        var welvovanFacilityCode: String,
        @SerializedName("transactionDatetime")
        var transactionDatetime: String,
        var amount: String,
        var status: String) : Serializable {
    override fun toString(): String {
        return "PaymentHistoryModel(partnerId=$partnerId, name=$name, welvovanFacilityCode=$welvovanFacilityCode, transactionDatetime=$transactionDatetime, amount=$amount, status=$status)"
    }

    fun date():String {
        // Replacing T and Z with spaces turns a value like yyyy-MM-ddTHH:mm:ssZ into yyyy-MM-dd
        // HH:mm:ss plus a trailing space before it is parsed.
        val date = transactionDatetime.replace("T"," ").replace("Z", " ")
        val parsedDate = DateFormatter.getDateFromString(date)
        // Formatting failures yield null, which fails the non-null return below
        val formatted = try {
            // Month and day are padded to two digits, so day 3 of month 1 shows as 01月03日 after
            // the year and 年.
            SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(parsedDate)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return formatted!!
    }

}
