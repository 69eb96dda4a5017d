/*
 * An OkHttp interceptor that rebuilds each request with a bearer Authorization header.
 */
package jp.welvovan.karte.network

import okhttp3.Interceptor
import okhttp3.Response

/** Sends the given access token on every request as "Authorization: Bearer <token>". */
class AccessTokenInterceptor(private val accessToken: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header replaces any Authorization value already present rather than adding a second one.
        val request = chain.request().newBuilder()
            .header("Authorization", "Bearer $accessToken")
            .build()
        return chain.proceed(request)
    }
}
