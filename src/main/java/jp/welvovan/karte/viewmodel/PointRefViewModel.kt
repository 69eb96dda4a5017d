/*
 * Holds the state and wire types for a paged list of point history entries. A RefRequest body is
 * posted through PointRefService, and Gson maps the reply into BaseResponse, which exposes the
 * page block and rewards array as pageInfo and getResponseData(). One instance shares the paging
 * fields, loaded points, listener, latest state and pending call; canRequest and offset are views
 * over canLoad and page.
 */
package jp.welvovan.karte.viewmodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

class PointRefViewModel {
    interface PointRefViewModelListener {
        fun onLoaded()
        fun onCompleted()
        fun onCanceled()
        fun onFailed()
    }

    enum class PointHistoryType(val rawValue: Int) {
        Acquired(1),
        Lost(2);
    }

    @Keep
    data class PointRef(
        val service: String,
        val action: String,
        val point: Int,
        val date: String,
        val description: String)

    internal var page: Int = 1
    internal var historyType: PointHistoryType = PointHistoryType.Acquired
    internal val points = arrayListOf<PointRef>()
    internal var canLoad: Boolean = true
    // The names the point list gives them: whether a request may start, and the page to ask for.
    internal var canRequest: Boolean by this::canLoad
    /**
     * offset is the page number itself, so page 3 reads as offset 3, not as an item count.
     */
    internal val offset: Int get() = page

    internal var listener: PointRefViewModelListener? = null
    internal var latestState = LatestState.NotStarted

    enum class LatestState { NotStarted, Loading, Loaded, Completed, Failed }

    interface PointRefService {
        @POST("/api/v2/patient/rewards/detail")
        fun fetchDetail(@Body body: RefRequest) : Call<BaseResponse>
    }

    /**
     * With no SerializedName here, Gson uses the snake_case property names as the JSON keys.
     */
    @Keep
    data class RefRequest(
        val service: String,
        val start_date: String,
        val end_date: String,
        val search: String,
        val page: Int,
        val size: Int,
        val access_token: String
    )

    @Keep
    data class PageInfo(
        val count: Int,
        val offset: Int,
        val page: Int,
        val size: Int,
        val total: Int
    )

    @Keep
    inner class BaseResponse {
        /**
         * The JSON keys page and rewards fill these properties even though their Kotlin names
         * differ.
         */
        @SerializedName("page")
        internal var pageData: PageInfo? = null

        val pageInfo: PageInfo?
            get() = pageData

        @SerializedName("rewards")
        internal var responseData: List<PointRef>? = null

        fun getResponseData(): List<PointRef>? = responseData
    }

    internal var pendingCall: Call<BaseResponse>? = null
}
