/*
 * Holds the state for fetching a patient's agreements over HTTP. A Retrofit service declares the
 * GET request, and Gson maps each JSON object in the response array onto Agreement, with its
 * nested AgreementContent. The class keeps the pending call, the loaded list, a load flag and the
 * latest state for a listener to react to. Nothing here updates these fields, so callers decide
 * the order of starting, storing and notifying.
 */
package jp.welvovan.karte.viewmodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

class CooperatesSettingsViewModel {
    interface CooperatesSettingsViewModelListener {
        fun onLoaded()
        fun onCompleted()
        fun onCanceled()
        fun onFailed()
    }

    enum class LatestState {
        NotStarted, Loading, Loaded, Completed, Failed
    }

    @Keep
    data class Agreement(
        @SerializedName("id")
        val id: Int,
        @SerializedName("agreement")
        val agreement: AgreementContent,
        @SerializedName("agreed_flag")
        val agreedFlag: Boolean,
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("updated_at")
        val updatedAt: String
    )

    @Keep
    data class AgreementContent(
        @SerializedName("id")
        val id: Int,
        @SerializedName("subject")
        val subject: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("content_type")
        val contentType: Int,
        @SerializedName("content")
        val content: String,
        @SerializedName("version")
        val version: Int,
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("updated_at")
        val updatedAt: String
    )

    var listener: CooperatesSettingsViewModelListener? = null

    /**
     * Holding the Retrofit call lets a caller cancel or inspect an in-flight request; it starts
     * null.
     */
    var agreementsCall: Call<Array<Agreement>>? = null

    val agreements = ArrayList<Agreement>()

    var shouldLoad = true

    var latestState: LatestState = LatestState.NotStarted

    interface CooperatesSettingsService {
        /**
         * The access token is sent as a query parameter, so it becomes part of the request URL.
         */
        @GET("/api/v2/patient/agreements")
        fun fetchAgreements(
            @Query("access_token") accessToken: String
        ): Call<Array<Agreement>>
    }
}
