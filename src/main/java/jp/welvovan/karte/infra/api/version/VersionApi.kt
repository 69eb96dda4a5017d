/*
 * Fetches version.json from the root of the base URL's host.
 */
package jp.welvovan.karte.infra.api.version

import jp.welvovan.karte.models.version.VersionModel

import retrofit2.Call
import retrofit2.http.GET

interface VersionApi {
    @GET("/version.json")
    fun getVersion(): Call<VersionModel>
}
