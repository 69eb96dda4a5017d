/*
 * Adds the shared headers to every outgoing request in one OkHttp interceptor. intercept copies
 * the request and walks every HttpHeaderType value, addHeader sets the header for that type, and
 * then the chain proceeds with the rebuilt request. The access token and the device ID are read
 * again for each request, so a sign-in or sign-out takes effect on the next call.
 */
package jp.welvovan.karte.infra.repository.activities

import android.content.Context
import android.os.Build
import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.infra.api.KarteApiClient.HttpHeaderType
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Puts the headers that [HttpHeaderType] names on every request of the infra/api interfaces:
 * the app's User-Agent, the signed-in account's access token (AUTH_TYPE scheme + ACCESS_TOKEN),
 * the device UUID, JSON Accept/Content-Type, and the API key of the payment host.
 */
class RequestInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        // header() replaces any value of the same name, so these values win over headers the API
        // interfaces set; each type touches a different header, so the order of values does not
        // matter.
        for (type in HttpHeaderType.values()) {
            addHeader(type, request, builder)
        }
        return chain.proceed(builder.build())
    }

    private fun addHeader(type: HttpHeaderType, request: Request, builder: Request.Builder) {
        when (type) {
            HttpHeaderType.USER_AGENT -> builder.header("User-Agent", userAgent())
            // A missing or empty token leaves the request without an Authorization header, so
            // "Bearer " is never sent alone.
            HttpHeaderType.ACCESS_TOKEN -> accessToken()?.let { builder.header("Authorization", "$AUTH_TYPE $it") }
            // The scheme is sent with the token, in the Authorization header.
            HttpHeaderType.AUTH_TYPE -> {}
            HttpHeaderType.UUID -> builder.header("UUID", util.DeviceIdProvider.getDeviceId(context))
            HttpHeaderType.ACCEPT_JSON -> builder.header("Accept", "application/json")
            HttpHeaderType.CONTENT_TYPE_JSON -> {
                // A body that names its own type (multipart uploads) keeps it.
                val body = request.body
                // Requests without a body, such as GETs, get no Content-Type.
                if (body != null && body.contentType() == null) {
                    builder.header("Content-Type", "application/json; charset=UTF-8")
                }
            }
            // The match is on the exact host name, so a subdomain of PAYMENT_HOST does not get the
            // key.
            HttpHeaderType.PAYMENT_X_API_KEY -> if (request.url.host == PAYMENT_HOST) {
                builder.header("x-api-key", context.getString(R.string.payment_x_api_key))
            }
        }
    }

    /** The stored token of the signed-in account, or null when there is none. */
    private fun accessToken(): String? {
        return try {
            val db = DatabaseHelper(context)
            // getAccessToken gives "?access_token=<token>".
            db.getAccessToken(db.userId).split("=").last().takeIf { it.isNotEmpty() }
        } catch (e: DatabaseAccessTokenNullException) {
            null
        }
    }

    private fun userAgent(): String {
        val versionName = try {
            // If the lookup fails, versionName stays null and the package part of the agent ends
            // with a bare "/".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        // For example, version 2.1.0 gives "<package>/2.1.0 (Android <release>; <model>)".
        return "${context.packageName}/${versionName ?: ""} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }

    private companion object {
        const val AUTH_TYPE = "Bearer"
        const val PAYMENT_HOST = "payment.example"
    }
}
