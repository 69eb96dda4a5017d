/*
 * Holds home-screen state and runs the app's home requests: the family-doctor search, the ad list,
 * the point total and uuid registration. Each request builds its own Retrofit client through
 * ApiClientFactory and takes its access token from apiUrl, so apiUrl, and userId for the database
 * steps, must be set before any fetch. Responses land in shared fields (primaryClinics, purged,
 * points) or go through listener callbacks; ad results reach adListener. DatabaseHelper is used to
 * read the latest stored notify date for userId and to save ads per userId. Helpers parse the
 * cooperations JSON and ad banner settings.
 */
package jp.welvovan.karte.viewmodel

import android.content.Context
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import jp.welvovan.karte.network.ApiClientFactory
import jp.welvovan.karte.network.record.NetworkAdList
import jp.welvovan.karte.presentation.livedata.SingleEventLiveData
import java.net.HttpURLConnection
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Callback
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.POST
import retrofit2.http.Query
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.utils.DateParser

class HomeMainViewModel {

    // --- Public/UI-ready properties ---
    val refreshEvent = SingleEventLiveData<Unit>()
    var dateText: String = "-"
    /**
     * Written only by parseCooperations, and only after a complete pass over a well-formed
     * cooperations array.
     */
    var cooperationStatus = 0
    /**
     * Set to true when the family-doctor search returns HTTP 200; nothing here sets it back to
     * false.
     */
    var purged = false
    var loaded = false
    var announced = false
    var pending = false
    var refreshing = false
    /**
     * Every request gets its access token from this through extractAccessToken, so a null here
     * sends an empty token.
     */
    var apiUrl: String? = null
    /**
     * Keys the rows read from tb_cooperates_notify and written to tb_ad; it stays 0 until
     * assigned.
     */
    var userId: Int = 0

    /**
     * Cleared on every non-null search response and refilled only on HTTP 200; a transport failure
     * leaves the previous contents in place.
     */
    val primaryClinics = ArrayList<RegisteredPrimaryClinic>()

    // Listener used to return ad list results back to the UI
    var adListener: AdModelListener? = null

    /** The user's points as the server last gave them; null until they are fetched. */
    var points: BaseResponse? = null

    // --- Public models used by external code ---
    @Keep
    data class LostPoint(val lost_date: String, val lost_reward: Int)

    @Keep
    inner class BaseResponse {
        /**
         * Returns 0 when the response had no total_point.
         */
        fun getTotalPoint(): Int = total_reward
        fun getLostPoints(): List<LostPoint>? = lostPoints
        @SerializedName("total_point")
        internal var total_reward = 0
        @SerializedName("lost_rewards")
        internal var lostPoints: List<LostPoint>? = null
    }

    @Keep
    data class Content(
        @SerializedName("id") val id: Int?,
        @SerializedName("subject") val subject: String?,
        @SerializedName("description") val description: String?,
        @SerializedName("content_type") val contentType: Int?,
        @SerializedName("content") val content: String?,
        @SerializedName("created_at") val createdAt: String?,
        @SerializedName("updated_at") val updatedAt:String?
    )

    @Keep
    data class Announcement(
        @SerializedName("id") val id: Int?,
        @SerializedName("content_type") val contentType: Int?,
        @SerializedName("content") val content: Content?,
        @SerializedName("created_at") val createdAt: String?,
        @SerializedName("update_at") val updatedAt:String?
    ){
        /**
         * Builds an Announcement from an agreement record. The nested agreement supplies both the
         * top-level contentType and every field of the Content, while id and timestamps come from
         * the outer record.
         */
        constructor(agreement: CooperatesSettingsViewModel.Agreement) : this(
            agreement.id,
            agreement.agreement.contentType,
            Content(
                agreement.agreement.id,
                agreement.agreement.subject,
                agreement.agreement.description,
                agreement.agreement.contentType,
                agreement.agreement.content,
                agreement.agreement.createdAt,
                agreement.agreement.updatedAt,
            ),
            agreement.createdAt,
            agreement.updatedAt
        )
    }

    @Keep
    class RegisteredPrimaryClinic(
        val id: Int,
        val hospital_name: String,
        val dcf_facility_code: String,
        val welvovan_facility_code: String
    ) : Parcelable {

        /**
         * Reads the fields in the same order writeToParcel writes them. The !! means a null string
         * in the parcel throws instead of producing a clinic.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun describeContents(): Int = 0

        /**
         * The write order here must stay in step with the Parcel constructor, or fields will be
         * read into the wrong properties.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(hospital_name)
            parcel.writeString(dcf_facility_code)
            parcel.writeString(welvovan_facility_code)
        }

        /**
         * Parcelable looks up this companion under the name CREATOR to rebuild clinics from a
         * parcel.
         */
        companion object CREATOR : Parcelable.Creator<RegisteredPrimaryClinic> {
            override fun createFromParcel(parcel: Parcel): RegisteredPrimaryClinic = RegisteredPrimaryClinic(parcel)

            override fun newArray(size: Int): Array<RegisteredPrimaryClinic?> = arrayOfNulls(size)
        }
    }

    @Keep
    data class UUIDRequest(val uuid: String)

    @Keep
    data class PointTotalRequest(val access_token: String)

    @Keep
    data class AdBannerData(
        val type: Int,
        val enable_flag: Boolean,
        val link_url: String?,
        val link_image: String,
        val link_name: String,
        val link_text: String
    )

    // --- Public listener interfaces ---
    interface AnnouncementListener {
        fun onAnnouncementsLoaded(announcements: Array<Announcement>?)
        fun onErrorCode(code: Int)
        fun onEmpty()
        fun onFailure()
    }

    /**
     * fetchPrimaryClinics calls onSuccess on HTTP 200, onEmpty on any other status, and onFailure
     * on a null response or a transport error.
     */
    interface PrimaryClinicListener {
        fun onSuccess()
        fun onFailure()
        fun onEmpty()
    }

    interface KencomLisnter {
        fun onKencomResult(success: Boolean)
    }

    /**
     * fetchPointTotal calls onSuccess once points holds a parsed body, onRetry when the body is
     * null, and onFailure on a transport error.
     */
    interface PointListener {
        fun onSuccess()
        fun onFailure()
        fun onRetry()
    }

    interface AccessTokenListener

    /**
     * postUuid calls only onSuccess (2xx) or onFailure; onCancel is not called from this class.
     */
    interface UUIDListener {
        fun onSuccess()
        fun onFailure()
        fun onCancel()
    }

    interface HomeViewModelListener {
        fun onLoading()
        fun onLoaded()
        fun onError()
        fun onCountChanged(unconfirmedCount: Int)
        fun onStateChanged(cooperation: Int, lost: Boolean, dateError: Boolean, pending: Boolean)
    }

    /**
     * Called from NetworkAdList's result callback at the end of fetchAdList.
     */
    interface AdModelListener {
        fun onAdsLoaded(settings: JSONArray?, adItems: ArrayList<NetworkAdList.AdItem>?)
    }

    // --- Network interfaces ---
    interface PrimaryDoctorApiService {
        /**
         * The token goes in the query string here; PointTotalService sends it in the request body
         * instead.
         */
        @retrofit2.http.GET("/api/v2/patient/familydoctor/search")
        fun searchFamilyDoctors(@Query("access_token") token: String): retrofit2.Call<List<RegisteredPrimaryClinic>>

        @retrofit2.http.DELETE("/api/v2/patient/familydoctor/{id}")
        fun deleteFamilyDoctor(@retrofit2.http.Path("id") id: Long, @Query("access_token") token: String): retrofit2.Call<okhttp3.ResponseBody>
    }

    interface PointTotalService {
        @POST("/api/v2/patient/rewards/total")
        fun fetchPointTotal(@retrofit2.http.Body request: PointTotalRequest): retrofit2.Call<BaseResponse>
    }

    interface UUIDService {
        @POST("/api/v2/patient/rewards/uuid")
        fun postUuid(@Query("access_token") token: String, @retrofit2.http.Body request: UUIDRequest): retrofit2.Call<okhttp3.ResponseBody>
    }

    /** The ad banners (ad JSON: [{id, type, enable_flag, link_url, link_image, link_name, link_text, ...}]). */
    interface AdListService {
        /**
         * Returns the raw body so that fetchAdList can parse the JSON array itself and store every
         * field.
         */
        @retrofit2.http.GET("/api/v2/patient/ads")
        fun fetchAds(@Query("access_token") token: String): retrofit2.Call<okhttp3.ResponseBody>
    }

    // --- Public utilities ---

    fun isNewerThanLatestNotify(context: Context, date: String): Boolean {
        // A date given as the text null counts as not newer, before any database read.
        if (date == "null") return false

        val localNotifyDate = getLatestDate(context)
        // The result is true only if the new date parses and is later than the stored one, or if
        // the stored date does not parse.
        val dateParsed = DateParser.parse(date)
        val localParsed = DateParser.parse(localNotifyDate)
        return dateParsed != null && (localParsed == null || dateParsed.compareTo(localParsed) > 0)
    }

    /**
     * Returns the first non-null date column among the rows for userId, or an empty string when
     * there is no row or the query throws. The transaction is marked successful in finally, so it
     * is ended the same way even after an error.
     */
    private fun getLatestDate(context: Context): String {
        var date = ""
        val helper = DatabaseHelper.getInstance(context)
        var db = helper.readableDatabase
        db.beginTransaction()
        var cursor: Cursor? = null

        try {
            cursor = db.query("tb_cooperates_notify",
                arrayOf<String>(),
                "user_id=?",
                arrayOf(userId.toString() + ""),
                null,
                null,
                null)

            if (cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // The column index is looked up again on each row; a row whose date is
                        // null is skipped and the next row is tried.
                        val columnIndex = cursor.getColumnIndex("date")
                        if (!cursor.isNull(columnIndex)) {
                            date = cursor.getString(columnIndex)
                            break
                        }
                    } while (cursor.moveToNext())
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }finally {
            db.setTransactionSuccessful()
            db.endTransaction()
            cursor?.close()
        }

        return date
    }

    // parse "cooperations" json from some endpoint and set cooperationStatus, returns whether any pending
    fun parseCooperations(json: JSONObject): Boolean {
        var pending = false
        var status = 0
        if (json.has("cooperations")) {
            // getJSONArray throws when the value is not an array, so that case also returns false
            // without touching cooperationStatus.
            val array = try { json.getJSONArray("cooperations") } catch (e: JSONException) { return false }
            val size = array.length()
            try {
                for (i in 0 until size) {
                    val obj = array.getJSONObject(i)
                    if (obj.has("service_code")
                        && obj.getString("service_code") == ""
                        && obj.getString("status") == "1") {

                        // A matching entry needs both service_code and status to match. After one
                        // match, status is 2 and pending stays true for the rest of the loop.
                        status = 2
                        pending = true

                    } else if (obj.has("service_code")
                        && obj.getString("service_code") == ""
                        && obj.getString("status") == "1") {

                        status = 1
                    }
                }
                // status starts at 0, so a well-formed array with no matching entry writes 0 here.
                cooperationStatus = status
            } catch (e: JSONException) {
                // a malformed entry stops parsing and leaves cooperationStatus unchanged
            }
        }
        return pending
    }

    // extract access token from apiUrl: substringAfter("?access_token="), whole value if absent
    fun extractAccessToken(): String {
        // For example "x?access_token=abc" gives "abc", a URL without that marker gives the whole
        // URL back, and a null apiUrl gives "".
        return (apiUrl ?: "").substringAfter("?access_token=")
    }

    // --- Networking / API calls ---

    // search family doctors
    fun fetchPrimaryClinics(context: Context, listener: PrimaryClinicListener?) {
        // A new Gson converter and Retrofit client are built on every call; nothing is cached
        // between fetches.
        val gsonFactory = GsonConverterFactory.create()
        val retrofit = ApiClientFactory.createRetrofit(context, gsonFactory, null)
        val api = retrofit.create(PrimaryDoctorApiService::class.java)
        val call = api.searchFamilyDoctors(extractAccessToken())

        // The try only guards enqueue itself; the callbacks run later, outside this block.
        try {
            call.enqueue(object : Callback<List<RegisteredPrimaryClinic>> {
                override fun onResponse(call: retrofit2.Call<List<RegisteredPrimaryClinic>>?, response: retrofit2.Response<List<RegisteredPrimaryClinic>>?) {
                    if (response == null) {
                        primaryClinics.clear()
                        listener?.onFailure()
                        return
                    }

                    // Only exactly 200 counts as success; any other status, 2xx ones included,
                    // empties the list and goes to onEmpty.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        purged = true
                        synchronized(primaryClinics) {
                            primaryClinics.clear()
                            // A 200 with a null body still reaches onSuccess, with an empty list.
                            response.body()?.let { primaryClinics.addAll(it) }
                        }
                        listener?.onSuccess()
                    } else {
                        primaryClinics.clear()
                        listener?.onEmpty()
                    }
                }

                override fun onFailure(call: retrofit2.Call<List<RegisteredPrimaryClinic>>?, t: Throwable?) {
                    listener?.onFailure()
                }
            })
        } catch (e: Exception) {
            // ignored
        }
    }

    /**
     * Fetches the ad JSON, keeps it in tb_ad, loads the banner images through NetworkAdList and then
     * hands the JSON to [adListener].
     */
    fun fetchAdList(context: Context) {
        val retrofit = ApiClientFactory.createRetrofit(context, GsonConverterFactory.create(), null)
        retrofit.create(AdListService::class.java).fetchAds(extractAccessToken()).enqueue(object : Callback<okhttp3.ResponseBody> {
            override fun onResponse(call: retrofit2.Call<okhttp3.ResponseBody>, response: retrofit2.Response<okhttp3.ResponseBody>) {
                // A null body (Retrofit gives one for non-2xx responses) or JSON that is not an
                // array ends here silently, and adListener is never called.
                val body = response.body() ?: return
                val ads = try { JSONArray(body.string()) } catch (e: JSONException) { return }
                // The ads are written to tb_ad before any image loads, so the database is updated
                // even if the image step never reports back.
                saveAds(context, ads)
                val imageUrls = ArrayList<String>()
                for (i in 0 until ads.length()) {
                    val ad = ads.getJSONObject(i)
                    // Only type 1 ads contribute an image URL; optString gives "" when link_image
                    // is missing.
                    if (ad.optInt("type") == 1) imageUrls.add(ad.optString("link_image"))
                }
                val networkAdList = NetworkAdList()
                // This lambda reads adListener when the result arrives, so a listener set or
                // cleared in the meantime is the one that is used.
                networkAdList.resultListener = NetworkAdList.NetworkAdResultListener { results, adItems ->
                    adListener?.onAdsLoaded(results, adItems)
                }
                networkAdList.loadAdImages(context, 1, ads, ArrayList(), imageUrls, 0)
            }

            // A transport failure is dropped: nothing is saved and no listener is told.
            override fun onFailure(call: retrofit2.Call<okhttp3.ResponseBody>, t: Throwable) {
            }
        })
    }

    /** Adds the ads that tb_ad does not hold yet and updates the others. */
    private fun saveAds(context: Context, ads: JSONArray) {
        // Works as an upsert keyed by userId and ad id; an ad without an id is stored under id 0
        // through optInt.
        val db = DatabaseHelper.getInstance(context)
        for (i in 0 until ads.length()) {
            // getJSONObject throws JSONException when an element is not an object, which stops the
            // remaining saves.
            val ad = ads.getJSONObject(i)
            val id = ad.optInt("id")
            if (db.isExistAd(userId, id)) {
                // Updating an existing row passes only updated_at, so the created_at stored at
                // insert time is kept.
                db.updateAd(userId, ad.optString("updated_at"), id, ad.optInt("type"), ad.optString("link_url"),
                    ad.optString("link_image"), ad.optString("link_name"), ad.optString("link_text"))
            } else {
                db.insertAd(userId, ad.optString("created_at"), ad.optString("updated_at"), id, ad.optInt("type"),
                    ad.optString("link_url"), ad.optString("link_image"), ad.optString("link_name"), ad.optString("link_text"))
            }
        }
    }

    /** Fetches the user's point total into [points]. */
    fun fetchPointTotal(context: Context, listener: PointListener?) {
        val retrofit = ApiClientFactory.createRetrofit(context, GsonConverterFactory.create(), null)
        retrofit.create(PointTotalService::class.java).fetchPointTotal(PointTotalRequest(extractAccessToken())).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: retrofit2.Call<BaseResponse>, response: retrofit2.Response<BaseResponse>) {
                val body = response.body()
                // Any non-2xx response has a null body here, so it leads to onRetry rather than
                // onFailure.
                if (body == null) {
                    listener?.onRetry()
                    return
                }
                // points is replaced only by a non-null body; a retry or failure keeps the earlier
                // value.
                points = body
                listener?.onSuccess()
            }

            override fun onFailure(call: retrofit2.Call<BaseResponse>, t: Throwable) {
                listener?.onFailure()
            }
        })
    }

    /** Registers this device's uuid for the user's points. */
    fun postUuid(context: Context, uuid: String, listener: UUIDListener?) {
        val retrofit = ApiClientFactory.createRetrofit(context, GsonConverterFactory.create(), null)
        retrofit.create(UUIDService::class.java).postUuid(extractAccessToken(), UUIDRequest(uuid)).enqueue(object : Callback<okhttp3.ResponseBody> {
            override fun onResponse(call: retrofit2.Call<okhttp3.ResponseBody>, response: retrofit2.Response<okhttp3.ResponseBody>) {
                // isSuccessful covers status codes 200 through 299.
                if (response.isSuccessful) listener?.onSuccess() else listener?.onFailure()
            }

            override fun onFailure(call: retrofit2.Call<okhttp3.ResponseBody>, t: Throwable) {
                listener?.onFailure()
            }
        })
    }

    // --- Parser for ad banner settings ---
    object AdBannerParser {
        /**
         * json をパースして AdBannerData のリストを返す
         * ・第1引数が null の場合は空リスト
         */
        @JvmStatic
        fun parseAdBanners(
            fragment: androidx.fragment.app.FragmentActivity?,
            json: JSONArray
        ): ArrayList<AdBannerData> {

            val list = ArrayList<AdBannerData>()
            if (fragment == null) return list

            for (i in 0 until json.length()) {
                val json_banner = json.getJSONObject(i)

                // getBoolean throws when enable_flag is missing. Disabled entries are skipped, so
                // three banners with the middle one disabled give a list of two.
                val enableFlag     = json_banner.getBoolean("enable_flag")
                if(!enableFlag) continue

                val type          = json_banner.getInt("type")
                // getString throws when link_url is missing, so this key must be present even
                // though the AdBannerData field is nullable.
                val linkUrl = json_banner.getString("link_url")
                val imageUrl      = json_banner.getString("link_image")

                val title         = json_banner.getString("link_name")
                val body          = json_banner.getString("link_text")

                list.add(
                    AdBannerData(
                        type          = type,
                        enable_flag   = enableFlag,
                        link_url     = linkUrl,
                        link_image    = imageUrl,
                        link_name     = title,
                        link_text   = body
                    )
                )
            }
            return list
        }
    }

}
