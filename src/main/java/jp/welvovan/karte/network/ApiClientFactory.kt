package jp.welvovan.karte.network

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Converter
import retrofit2.Retrofit
import util.Logger

/**
 * Builds the Retrofit clients of the account and record API (https://api.example) that the
 * models and the older screens use; the access token, where a call needs one, is added by the
 * caller (AccessTokenInterceptor, a query or a body field).
 */
object ApiClientFactory {
    private const val BASE_URL = "https://api.example"
    private const val CONNECT_TIMEOUT_SECONDS = 10L
    private const val READ_WRITE_TIMEOUT_SECONDS = 30L

    /** Base URL of the API host. */
    @JvmStatic
    fun getBaseUrl(context: Context): String = BASE_URL

    /** An OkHttp client with the app's timeouts. */
    @JvmStatic
    fun createClient(context: Context): OkHttpClient = clientBuilder().build()

    /** Retrofit on the API host; [interceptor], when given, is added to the client. */
    @JvmStatic
    fun create(context: Context, factory: Converter.Factory, interceptor: Interceptor?): Retrofit =
        build(getBaseUrl(context), factory, clientWith(interceptor))

    /** Retrofit on [baseUrl]. */
    @JvmStatic
    fun create(context: Context, factory: Converter.Factory, baseUrl: String): Retrofit =
        build(baseUrl, factory, createClient(context))

    /** Retrofit on the API host; [interceptor], when given, is added to the client. */
    @JvmStatic
    fun createRetrofit(context: Context, factory: Converter.Factory, interceptor: Interceptor?): Retrofit =
        create(context, factory, interceptor)

    /** Retrofit on the API host over the given [client]. */
    @JvmStatic
    fun createRetrofit(context: Context, factory: Converter.Factory, client: OkHttpClient): Retrofit =
        build(getBaseUrl(context), factory, client)

    /** Retrofit for the sign-up calls (confirmation code and its check), which no token guards. */
    @JvmStatic
    fun createASaaSClient(context: Context, factory: Converter.Factory, interceptor: Interceptor?): Retrofit =
        create(context, factory, interceptor)

    private fun clientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)

    private fun clientWith(interceptor: Interceptor?): OkHttpClient {
        val builder = clientBuilder()
        if (interceptor != null) {
            builder.addInterceptor(interceptor)
        }
        return builder.build()
    }

    private fun build(baseUrl: String, factory: Converter.Factory, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(factory)
            .client(client)
            .build()

    /** Traces each request and its status under the name of the class that made it. */
    class CallerTagInterceptor(private val tag: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder().tag(String::class.java, tag).build()
            Logger.log("### [$tag] ${request.method} ${request.url} ###")
            val response = chain.proceed(request)
            Logger.log("### [$tag] ${request.method} ${request.url} -> ${response.code} ###")
            return response
        }
    }
}
