/*
 * Retrofit endpoints that agree to or withdraw from an agreement by id, with the access token in
 * the query string.
 */
package jp.welvovan.karte.infra.api.agreement

import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Agreeing to and withdrawing from a data-sharing agreement (CooperatesSettingsActivity). */
interface AgreementApi {
    /**
     * Call<Void> drops any body, so success shows only in the response code.
     */
    @POST("/api/v2/patient/agreements/{id}/agree")
    fun agree(@Path("id") agreementId: Int, @Query("access_token") accessToken: String): Call<Void>

    @POST("/api/v2/patient/agreements/{id}/disagree")
    fun disagree(@Path("id") agreementId: Int, @Query("access_token") accessToken: String): Call<Void>
}
