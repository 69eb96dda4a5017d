/*
 * Builds Retrofit clients over OkHttp with shared timeouts. create, createRetrofit and
 * createASaaSClient take a converter and an optional interceptor and all target the single API
 * host, leaving any token to the caller. createApi instead picks the host for each interface class
 * through getBaseUrl(Class), adds RequestInterceptor and uses Gson with snake_case naming. Every
 * call builds a fresh OkHttpClient and Retrofit, so no client, connection pool or interceptor is
 * shared between results.
 */
package jp.welvovan.karte.network

import android.content.Context
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import jp.welvovan.karte.infra.api.activities.ActivitiesApi
import jp.welvovan.karte.infra.api.auth.AuthApi
import jp.welvovan.karte.infra.api.devices.DevicesCooperationStatusApi
import jp.welvovan.karte.infra.api.devices.DevicesLogApi
import jp.welvovan.karte.infra.api.devices.DevicesMeasurementApi
import jp.welvovan.karte.infra.api.devices.DevicesMeasurementLogApi
import jp.welvovan.karte.infra.api.devices.DevicesViatalApi
import jp.welvovan.karte.infra.api.disclosure.DisclosureApi
import jp.welvovan.karte.infra.api.diseases.DiseasesApi
import jp.welvovan.karte.infra.api.food.FoodApi
import jp.welvovan.karte.infra.api.medical_institution.MedicalInstitutionApi
import jp.welvovan.karte.infra.api.medicine.MedicineApi
import jp.welvovan.karte.infra.api.patient.PatientApi
import jp.welvovan.karte.infra.api.patient.PatientForDocomoApi
import jp.welvovan.karte.infra.api.payment.PaymentApi
import jp.welvovan.karte.infra.api.prescription_transmit.PrescriptionTransmitApi
import jp.welvovan.karte.infra.api.profile.ProfileApi
import jp.welvovan.karte.infra.api.search.SearchApi
import jp.welvovan.karte.infra.api.sleep.SleepApi
import jp.welvovan.karte.infra.api.version.VersionApi
import jp.welvovan.karte.infra.api.withdrawal.WithdrawalApi
import jp.welvovan.karte.infra.repository.activities.RequestInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import util.Logger

/**
 * Builds the Retrofit clients of the account and record API (https://api.example) that the
 * models and the older screens use; the access token, where a call needs one, is added by the
 * caller (AccessTokenInterceptor, a query or a body field). [createApi] builds the clients of the
 * infra/api interfaces, on the hosts of the repositories' base-URL table.
 */
object ApiClientFactory {
    /**
     * The host of every client built without an api class; getBaseUrl(Context) returns it whatever
     * the context.
     */
    private const val BASE_URL = "https://api.example"
    /**
     * Connecting may take at most 10 s. Each single read or write may stall up to 30 s; OkHttp
     * applies these limits per operation, not to the whole call.
     */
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

    /** Base URL of an infra/api interface (the table in ActivitiesRepositoryImplPostHealthConnectStepsApiCall). */
    @JvmStatic
    fun getBaseUrl(apiClass: Class<*>): String = when (apiClass) {
        // Matching is by exact Class object, so an interface not listed here, including a
        // subinterface of a listed one, falls to else. That makes createApi throw
        // IllegalArgumentException as soon as the repository that needs it is constructed.
        VersionApi::class.java, AuthApi::class.java, PatientApi::class.java, PatientForDocomoApi::class.java,
        DisclosureApi::class.java, SleepApi::class.java, FoodApi::class.java, MedicineApi::class.java,
        SearchApi::class.java, DevicesCooperationStatusApi::class.java, DevicesMeasurementApi::class.java,
        DevicesViatalApi::class.java, MedicalInstitutionApi::class.java, PrescriptionTransmitApi::class.java,
        ProfileApi::class.java, DiseasesApi::class.java, ActivitiesApi::class.java -> "https://app.example"
        DevicesMeasurementLogApi::class.java, DevicesLogApi::class.java -> "https://devices.example"
        WithdrawalApi::class.java -> "https://withdrawal.example"
        PaymentApi::class.java -> "https://payment.example"
        else -> throw IllegalArgumentException("api interface type error [$apiClass]")
    }

    /**
     * An infra/api interface on its host, with RequestInterceptor's headers and Gson that writes
     * unannotated fields in snake_case, as the repositories build them.
     */
    @JvmStatic
    fun <T> createApi(context: Context, apiClass: Class<T>): T {
        // A new client on every createApi call, so each repository instance owns its own
        // connection pool and RequestInterceptor.
        val client = clientBuilder().addInterceptor(RequestInterceptor(context)).build()
        // LOWER_CASE_WITH_UNDERSCORES maps a field such as prescriptionId to prescription_id, both
        // when sending and when parsing, except for fields that carry an explicit SerializedName.
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
        // Retrofit.create returns a proxy of apiClass whose methods build Calls. By default
        // Retrofit checks a method's annotations only when that method is first invoked, so a
        // badly declared method fails then, not here.
        return build(getBaseUrl(apiClass), GsonConverterFactory.create(gson), client).create(apiClass)
    }

    /**
     * A fresh builder every time, so interceptors added for one client never reach another.
     */
    private fun clientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)

    /**
     * With a null interceptor, the client has only the timeouts.
     */
    private fun clientWith(interceptor: Interceptor?): OkHttpClient {
        val builder = clientBuilder()
        if (interceptor != null) {
            builder.addInterceptor(interceptor)
        }
        return builder.build()
    }

    /**
     * This converter is the only one added, so it reads and writes every body. An invalid baseUrl
     * makes Retrofit throw IllegalArgumentException here.
     */
    private fun build(baseUrl: String, factory: Converter.Factory, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(factory)
            .client(client)
            .build()

    /** Traces each request and its status under the name of the class that made it. */
    class CallerTagInterceptor(private val tag: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // The tag is stored on the request under the String class key, so later interceptors
            // or event listeners can read it back with request.tag(String::class.java).
            val request = chain.request().newBuilder().tag(String::class.java, tag).build()
            Logger.log("### [$tag] ${request.method} ${request.url} ###")
            // If proceed throws, the second log line is skipped and the exception passes straight
            // to the caller.
            val response = chain.proceed(request)
            Logger.log("### [$tag] ${request.method} ${request.url} -> ${response.code} ###")
            return response
        }
    }
}
