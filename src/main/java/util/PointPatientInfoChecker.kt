/*
 * Keeps, in one preferences file, the latest reward time seen and the local day on which point
 * notices were shown, so a caller can tell whether a reward still needs a notice today. Every day
 * or order question goes through parse, which reads the server's UTC text into a Date. toLocalDate
 * turns that Date into the device's day, and isNotifiedToday compares the result with the day
 * setNotifyDate stored. The patient-info calls reuse the access token that DatabaseHelper keeps:
 * checkPatientInfo only looks for it, and requestPatientInfo sends it to the server.
 */
package util

import android.content.Context
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.utils.PointUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * When the point notices were last shown. Reward times are the server's UTC times
 * (yyyy-MM-ddTHH:mm:ssZ); a day is a yyyy/MM/dd of the device's time zone. Also the patient-info check
 * of the points feature, as BloodPressureActivity calls it.
 */
object PointPatientInfoChecker {
    private const val PREFS = "latestPointNotifyDate"
    private const val LATEST_KEY = "latestPointNotifyDate"
    private const val NOTIFY_DAY_KEY = "pointNotifyDay"
    private const val NOTIFY_COUNT_KEY = "pointNotifyCount"

    private fun parse(utc: String?): Date? = try {
        // A new formatter is made on each call and fixed to UTC, so "...T23:30:00Z" is read as
        // 23:30 UTC whatever the device's zone is. A null input, or text that doesn't fit the
        // pattern, gives null instead of throwing.
        utc?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it) }
    } catch (e: ParseException) {
        null
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, 0)

    fun isValidUtcDate(utc: String?): Boolean = parse(utc) != null

    /** The day of [utc] in the device's time zone (yyyy/MM/dd), "" when it can't be read. */
    fun toLocalDate(utc: String?): String = parse(utc)?.let { SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(it) } ?: ""

    /** True when notices were already shown on the day of [utc]. */
    fun isNotifiedToday(context: Context, utc: String?): Boolean =
        prefs(context).getString(NOTIFY_DAY_KEY, null) == toLocalDate(utc)

    /**
     * Returns an empty text when no latest time is stored.
     */
    fun getLatestNotifyDate(context: Context): String = prefs(context).getString(LATEST_KEY, "") ?: ""

    /** Below 0, 0 or above 0 as [a] is before, at or after [b]; a time that can't be read counts as the earliest. */
    fun compareLocalDate(a: String?, b: String?): Int = (parse(a)?.time ?: Long.MIN_VALUE).compareTo(parse(b)?.time ?: Long.MIN_VALUE)

    /**
     * Stores the day of utc in the device's zone; 23:30 UTC, for example, is stored as the next
     * day on a device at UTC+9. An unreadable utc stores "", which isNotifiedToday then matches
     * against any other unreadable time.
     */
    fun setNotifyDate(context: Context, utc: String?) = prefs(context).edit().putString(NOTIFY_DAY_KEY, toLocalDate(utc)).apply()

    /** Starts the count of notices shown today over. */
    fun clearNotifyDate(context: Context) = prefs(context).edit().remove(NOTIFY_COUNT_KEY).apply()

    /**
     * A null utc removes the key, since SharedPreferences treats putting a null string as a
     * removal. apply updates memory at once and the file later.
     */
    fun setLatestUtcDate(context: Context, utc: String?) = prefs(context).edit().putString(LATEST_KEY, utc).apply()

    private fun token(context: Context): String? {
        val helper = DatabaseHelper.getInstance(context)
        return try {
            // getAccessToken gives the token in query form ("?access_token=token-1" in
            // DatabaseHelperTest), and the text after the last "=" is the bare token. An empty
            // remainder counts as no token.
            helper.getAccessToken(helper.userId).split("=").last().takeIf { it.isNotEmpty() }
        } catch (e: DatabaseAccessTokenNullException) {
            null
        }
    }

    /** Success when the user is signed in; failure otherwise. */
    @JvmStatic
    fun checkPatientInfo(context: Context, listener: PointUtils.PointPatientInfoListener) {
        // Looks only at the stored token, with no server call, and answers on the calling thread
        // before returning.
        if (token(context) != null) listener.onSuccess() else listener.onFailed()
    }

    /** Reads the patient record (GET /api/v2/patient) and calls back when it arrives. */
    @JvmStatic
    fun requestPatientInfo(context: Context, onLoaded: () -> Unit) {
        // Without a token, no request is made and onLoaded is never called.
        val token = token(context) ?: return
        // A Retrofit client is built for each request, and the service call gets the bare token.
        Retrofit.Builder().baseUrl("https://api.example").addConverterFactory(GsonConverterFactory.create()).build()
            .create(PointUtils.PointPatientInfoService::class.java).fetchPatientInfo(token)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Only a 2xx answer calls onLoaded; its body is not read here.
                    if (response.isSuccessful) onLoaded()
                }

                // A network failure ends silently and onLoaded is not called.
                override fun onFailure(call: Call<Any>, t: Throwable) {}
            })
    }
}
