/*
 * Uploads step records to the activities endpoint and emits one Resource describing the HTTP
 * outcome. It picks a base URL by API interface type and builds an OkHttp client that adds
 * RequestInterceptor with the repository's context. It then builds a Gson-backed Retrofit
 * instance, calls postAdjustActivities and maps the response status. There is no try block, so
 * exceptions from building or calling propagate to the caller without any emit.
 */
package jp.welvovan.karte.infra.repository.activities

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
import jp.welvovan.karte.models.activities.StepRequestModel
import jp.welvovan.karte.presentation.livedata.Resource
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal suspend fun ActivitiesRepositoryImpl.postHealthConnectStepsApiCall(body: List<StepRequestModel>, emit: FlowCollector<Resource<Void>>) {
    // Base URL is chosen by the API interface type
    val apiClass: KClass<*> = ActivitiesApi::class
    // apiClass is fixed to ActivitiesApi, which matches the first branch, so that branch's base
    // URL is the one used. The other branches and the else only apply to other types.
    val baseUrl = when (apiClass) {
        VersionApi::class, AuthApi::class, PatientApi::class, PatientForDocomoApi::class, DisclosureApi::class,
        SleepApi::class, FoodApi::class, MedicineApi::class, SearchApi::class, DevicesCooperationStatusApi::class,
        DevicesMeasurementApi::class, DevicesViatalApi::class, MedicalInstitutionApi::class,
        PrescriptionTransmitApi::class, ProfileApi::class, DiseasesApi::class,
        ActivitiesApi::class -> "https://app.example"
        DevicesMeasurementLogApi::class, DevicesLogApi::class -> "https://devices.example"
        WithdrawalApi::class -> "https://withdrawal.example"
        PaymentApi::class -> "https://payment.example"
        else -> throw IllegalArgumentException("api interface type error [${ActivitiesApi::class}]")
    }
    // A new client and Retrofit instance are built on every call.
    val client = OkHttpClient.Builder()
        .addInterceptor(RequestInterceptor(context))
        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
        .connectTimeout(10L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .build()
    // LOWER_CASE_WITH_UNDERSCORES makes Gson write a property named recordDate as record_date and
    // map snake_case response keys back to camelCase properties.
    val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            )
        )
        .client(client)
        .build()
    // An exception thrown by this call, such as a timeout or an unreachable host, leaves the
    // function before emit, so no Resource is emitted for it here.
    val response = retrofit.create(ActivitiesApi::class.java).postAdjustActivities(body)
    emit.emit(
        if (response.isSuccessful) {
            // A Void body is always null, so the status alone tells success.
            Resource.Success(response.body())
        } else {
            // Only non-2xx codes reach this branch. A 400 passes the raw error body on for the
            // caller to read, and 401 maps to Failure. Every other code, for example 404 or 500,
            // becomes UnknownError.
            when (response.code()) {
                400 -> Resource.BadRequest(response.errorBody())
                401 -> Resource.Failure
                else -> Resource.UnknownError
            }
        }
    )
}
