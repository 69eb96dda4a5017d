/*
 * Gathers a prescription submission for a partner, with pickup date, contact details, a message
 * and its images, mapped by Gson to snake_case keys.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * genericFlag is an Int, not a Boolean, so it keeps whatever number the JSON carries.
 */
@Keep
class PrescriptionRecordModel(
        @SerializedName("partner_id") val partnerId: Int,
        @SerializedName("partner_name") val partnerName: String,
        @SerializedName("pickup_date") val pickupDate: String,
        @SerializedName("generic_flag") val genericFlag: Int,
        val message: String,
        @SerializedName("mail_address") val mailAddress: String,
        @SerializedName("phone_no") val phoneNo: String,
        val prescription: List<PrescriptionImageRecordModel>
) : Serializable
