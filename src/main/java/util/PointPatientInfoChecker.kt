package util

import android.content.Context
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.utils.PointUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The patient-info check of the points feature, as BloodPressureActivity calls it. */
object PointPatientInfoChecker {

    private fun token(context: Context): String? {
        val helper = DatabaseHelper.getInstance(context)
        return try {
            helper.getAccessToken(helper.userId).split("=").last().takeIf { it.isNotEmpty() }
        } catch (e: DatabaseAccessTokenNullException) {
            null
        }
    }

    /** Success when the user is signed in; failure otherwise. */
    @JvmStatic
    fun checkPatientInfo(context: Context, listener: PointUtils.PointPatientInfoListener) {
        if (token(context) != null) listener.onSuccess() else listener.onFailed()
    }

    /** Reads the patient record (GET /api/v2/patient) and calls back when it arrives. */
    @JvmStatic
    fun requestPatientInfo(context: Context, onLoaded: () -> Unit) {
        val token = token(context) ?: return
        Retrofit.Builder().baseUrl("https://api.example").addConverterFactory(GsonConverterFactory.create()).build()
            .create(PointUtils.PointPatientInfoService::class.java).fetchPatientInfo(token)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    if (response.isSuccessful) onLoaded()
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {}
            })
    }
}
