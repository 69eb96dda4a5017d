/*
 * Body for a withdrawal request, serialized by Gson with app_id as its key.
 */
package jp.welvovan.karte.infra.api.withdrawal

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class WithdrawalRequest(
    @SerializedName("app_id") val appId: String
)
