/*
 * Declares the models and Retrofit endpoints for a patient's history with cooperating medical
 * institutions: a paged list fetch and a per-date specimen fetch. BaseResponse wraps the page
 * metadata and rows under the JSON keys page and data, and SpecimenResponse wraps record_logs. The
 * mutable fields hold the collected rows, a page counter, a more-data flag, the latest load state
 * and the pending calls. The two listener interfaces define the callbacks that loading code
 * reports through.
 */
package jp.welvovan.karte.viewmodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

class CooperatesHistoryViewModel {
    /**
     * 医療機関連携履歴ビューモデルのリスナー。
     */
    interface CooperatesHistoryViewModelListener {
        /**
         * ロードした後に呼び出されます。
         */
        fun onLoaded()

        /**
         * すべての対象データロードが完了した時に呼び出されます。
         */
        fun onCompleted()

        /**
         * 検査データキャンセルされてときに呼び出されます
         */
        fun onCanceled()

        /**
         * ロードに失敗した場合に呼び出されます。
         */
        fun onFailed()
    }

    /**
     * 連携医療機関在院検査ビューモデルのリスナー。
     */
    interface CooperatesHistorySpecimenViewModelListener {
        /**
         * ロードした後に呼び出されます。
         */
        fun onRecordsLoaded(
            date: String,
            isSpecimen: Boolean,
            progress: Int
        )

        /**
         * ロードに失敗した場合に呼び出されます。
         */
        fun onFailed()

        /**
         * Called when the specimen request is cancelled.
         */
        fun onCanceled()
    }

    /**
     * Stages of the paged load; latestState starts at NotStarted.
     */
    enum class LatestState {
        NotStarted, Loading, Loaded, Completed, Failed,
    }

    @Keep
    data class CooperatesData(
        val id: Int,
        val foreign_id: Int,
        val foreign_name: String,
        val record_date: String,
        val source_srd: String,
        val created_at: String,
    )
    /**
     * Paging metadata returned with each list page and read through BaseResponse.getPageInfo.
     */
    @Keep
    data class ResponsePage(
        val page: Int,
        val size: Int,
        val count: Int,
        val total: Int,
        val offset: Int
    )

    @Keep
    data class SpecimenRecordLogs(val id: Int, val enable_flag: Boolean)

    @Keep
    inner class BaseResponse {
        @SerializedName("page")
        internal var pageData: ResponsePage? = null

        @SerializedName("data")
        internal var responseData: List<CooperatesData>? = null

        fun getPageInfo(): ResponsePage? {
            return this.pageData
        }

        fun getResponseData(): List<CooperatesData>? {
            return this.responseData
        }
    }

    @Keep
    inner class SpecimenResponse {
        @SerializedName("record_logs")
        internal var recordLogs: List<SpecimenRecordLogs>? = null;

        fun getResponseData(): List<SpecimenRecordLogs>? {
            return this.recordLogs
        }

    }

    interface CooperatesHistoryService {
        /**
         * Page and size go into the path as given, because encoded = true skips URL-encoding.
         */
        @GET("/api/v2/patient/cooperates/paging/{page}/{size}")
        fun fetchCooperatesPage(@Path("page", encoded = true) page: Int, @Path("size", encoded = true) size: Int,
                                @Query("access_token") accessToken: String): Call<BaseResponse>
            /**
             * The date string is placed into the path without encoding, so it must already be a
             * valid path segment.
             */
            @GET("/api/v2/patient/specimens/{date}")
        fun fetchSpecimens(@Path("date", encoded = true) date: String, @Query("access_token") accessToken: String): Call<SpecimenResponse>
    }

    var listener: CooperatesHistoryViewModelListener? = null
    var specimenListener: CooperatesHistorySpecimenViewModelListener? = null
    /**
     * Rows collected across loaded pages; the list object itself is never replaced.
     */
    val cooperatesList = ArrayList<CooperatesData>()
    var latestState = LatestState.NotStarted
    /**
     * Page counter, starting at 1.
     */
    var page = 1
    /**
     * Starts true before any page has been fetched.
     */
    var hasMore = true
    /**
     * These keep the Retrofit calls, null until assigned, so a pending request can be cancelled.
     */
    var cooperatesCall: Call<BaseResponse>? = null
    var specimenCall: Call<SpecimenResponse>? = null


}
