/*
 * Loads a patient's daily activity records (steps, distance, calories, walking time) from a REST
 * API through Retrofit and turns them into one list row per calendar day, with null data for days
 * that have no record. Each fetch reads the stored access token, sets canRequest to false so no
 * second search starts until a callback sets it back, marks latestState as Loading, and reports
 * progress through listener callbacks. canShareList pages backward 90 days at a time from
 * currentDate and appends rows newest-first, then moves currentDate back. canSaveList fetches the
 * days after the newest row and inserts them at the front, and canLoadRecent first requests the
 * patient's step goal through GoalCallback. mergeMotionData flattens each response's walking
 * entries into one MergedMotionData.
 */
package jp.welvovan.karte.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import jp.welvovan.karte.db.DatabaseHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.network.AccessTokenInterceptor
import jp.welvovan.karte.network.ApiClientFactory
import jp.welvovan.karte.ui.activity.category.ListAndChartActivity
import jp.welvovan.karte.ui.fragment.ChartFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredDataListFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredSummaryListFragment
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class MotionViewModel : MeasuredDataViewModel() {

    /**
     * Retrofit endpoints. searchActivities returns the records between date1 and date2, both
     * formatted by formatDate as yyyy-MM-dd. Both search handlers match results against
     * consecutive dates, so they rely on the list being sorted by ascending record_date.
     */
    interface MotionService {
        @GET("/api/v2/patient/activities/search")
        fun searchActivities(
            @Query("date1") date1: String,
            @Query("date2") date2: String,
            @Query("access_token") access_token: String
        ): Call<List<BaseResponse?>?>

        @POST("/api/v2/patient/activities")
        fun postActivities(@Body body: MotionDataPost): Call<BaseResponse?>

        @GET("/api/v2/patient")
        fun getPatient(): Call<GoalResponse?>
    }

    @Keep
    data class MotionDataPost(
        val merge: Boolean,
        val record_date: String,
        val record_data: MotionRecordDataPost
    )

    @Keep
    data class MotionRecordDataPost(
        val walkings: List<MotionData>
    )

    /**
     * Filled by Gson from one search result. Every field is nullable because any key may be
     * missing from the JSON.
     */
    @Keep
    inner class BaseResponse {
        @SerializedName("id")
        internal var id: Long? = null

        @SerializedName("record_data")
        internal var recordData: RecordData? = null

        @SerializedName("record_date")
        internal var recordDate: String? = null

        @SerializedName("created_at")
        internal var createdAt: String? = null

        @SerializedName("recorded_at")
        internal var recordedAt: String? = null

        @SerializedName("updated_at")
        internal var updatedAt: String? = null

        @SerializedName("device_sid")
        internal var deviceSid: String? = null

        @SerializedName("delete_flag")
        internal var deleteFlag: Boolean? = null
    }

    @Keep
    inner class RecordData {
        @SerializedName("version")
        internal var version: String? = null

        /**
         * The JSON key is walkings. Entries are told apart by walking_class, which mergeMotionData
         * uses to pick fields.
         */
        @SerializedName("walkings")
        internal var motions: List<MotionData>? = null
    }

    /**
     * One walkings entry. walking_class decides which of the other fields mergeMotionData reads
     * from it.
     */
    @Keep
    data class MotionData(
        val walking_class: String?,
        val walking_time: Int?,
        val step_count: Int?,
        val distance: Float?,
        val calories: Float?,
        val device_sid: String?
    )

    @Keep
    inner class StepCount {
        @SerializedName("step_count")
        internal var stepCount: Int? = null
    }

    @Keep
    inner class Walking {
        @SerializedName("walking")
        internal var walking: StepCount? = null
    }

    /**
     * The nested StepCount, Walking and GoalResponse classes mirror the patient response so Gson
     * can reach target.walking.step_count.
     */
    @Keep
    inner class GoalResponse {
        @SerializedName("target")
        internal var target: Walking? = null
    }

    /**
     * One list row. A null record_data means the API returned nothing for that date, and the row
     * still exists so every day in a window is shown.
     */
    @Keep
    data class MotionDataByDate(val record_date: String, val record_data: MergedMotionData?)

    @Keep
    data class MergedMotionData(
        val id: Long?, val step_count: Int?, val distance: Float?,
        val calories: Float?, val walking_time: Int?, val device_sid: String?
    )

    /**
     * The type stored in items. canSaveList casts items[0] back to it to read the newest date.
     */
    @Keep
    data class MotionItems(val item: MotionDataByDate)

    /**
     * The setter is renamed on the JVM because Kotlin would otherwise generate
     * setLatestState(LatestState), which clashes with the explicit setLatestState below.
     */
    @set:JvmName("assignLatestState")
    override var latestState = LatestState.NotStarted
    /**
     * Guards against overlapping searches. The search paths set it to false when they start and
     * set it back to true first thing in onFailure and onResponse.
     */
    internal var canRequest = true
    /**
     * Set when a forward fetch's 90-day window runs past now. After that, canLoadMore returns
     * false and canSaveList refuses to run.
     */
    var reachedLimit = false
    /**
     * Ordered newest date first. canShareList appends older days at the end, and canSaveList
     * inserts newer days at index 0.
     */
    override val items: ArrayList<Any> = ArrayList<Any>()
    /**
     * Kept so refresh can cancel the running search. A cancel arrives in onFailure with isCanceled
     * true and is reported as onCanceled.
     */
    private var activitiesCall: Call<List<BaseResponse?>?>? = null
    var postCall: Call<BaseResponse?>? = null
    var recordId: Int? = null
    /** The patient's daily step goal (target.walking.step_count), set by GoalCallback. */
    var goal: Int? = null
    private var goalCall: Call<GoalResponse?>? = null

    // Reference date for fetching data; moved back by 90 days after each page of older records.
    var currentDate = Date()
    /**
     * Selects the motion chart layout for ChartFragment.
     */
    override val chartType: ChartFragment.ChartFragmentType
        get() = ChartFragment.ChartFragmentType.Motion

    /**
     * Exposes recordId as the selection.
     */
    override val selectedData: Any?
        get() = recordId

    /**
     * Paging stays possible until a forward fetch has reached today.
     */
    override fun canLoadMore(): Boolean {
        return !reachedLimit
    }

    /**
     * Only cancels the running search. The reference is not cleared, so a second refresh cancels
     * the same call again.
     */
    override fun refresh() {
        if (activitiesCall != null)
            activitiesCall!!.cancel()
    }

    /**
     * Returns to the first page: the next canShareList fetches the 90 days ending now, into an
     * empty list.
     */
    override fun reset() {
        latestState = LatestState.NotStarted
        currentDate = Date()
        items.clear()
        reachedLimit = false
    }

    override fun startLoading(context: Context) {
    }

    override fun stopLoading(context: Context) {
    }

    /**
     * Used from the callbacks to change state. The property setter itself is named
     * assignLatestState on the JVM.
     */
    fun setLatestState(latestState: LatestState) {
        this.latestState = latestState
    }

    override val latestSummaryState: LatestState get() {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override val listType: MeasuredDataListFragment.ListType get() {
        return MeasuredDataListFragment.ListType.Motion
    }

    override val loadNextSummaryState: LoadNextSummaryState get() {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override val selectedDate: Date get() {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override val summaries: List<Any> get() {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override val summaryType: MeasuredSummaryListFragment.SummaryType get() {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    /**
     * Always returns true. Unless loading has already completed, it checks the token and starts a
     * goal request rather than a search, passing GoalCallback the number of days to load.
     */
    override fun canLoadRecent(context: Context): Boolean {
        if (latestState == LatestState.Completed) {
            return true
        }
        val databaseHelper = DatabaseHelper.getInstance(context)
        val userId = databaseHelper.userId
        var accessToken = ""
        try {
            val base64AccessToken = databaseHelper.getAccessToken(userId)
            // Keeps the token after "?access_token=". If no token is stored, the caught
            // exception leaves this empty and the branch below reports failure.
            accessToken = base64AccessToken.split("=").last()
        } catch (_exception: DatabaseAccessTokenNullException) {
        }
        // Without a token, listeners are told loading ended and then that the data was cleared.
        if (accessToken.isEmpty()) {
            latestState = LatestState.Failed
            listener?.onDataLoaded()
            listener?.onDataCleared()
        } else if (canRequest) {
            canRequest = false
            if (latestState != LatestState.Loading) {
                latestState = LatestState.Loading
                listener?.onDataLoaded()
            }
            // Listeners hear of the append before any network call has been made.
            listener?.onDataAppended()
            // This path attaches the token through AccessTokenInterceptor and tags requests with
            // the simple class name through CallerTagInterceptor.
            val client = OkHttpClient().newBuilder()
                .addInterceptor(AccessTokenInterceptor(accessToken))
                .addInterceptor(ApiClientFactory.CallerTagInterceptor(MotionViewModel::class.java.simpleName))
                .build()
            val retrofit = Retrofit.Builder()
                .client(client)
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            // Whole days from currentDate up to the earlier of currentDate plus 30 and now. For
            // example, currentDate 12.5 days ago gives 12, and 45 days ago gives 30.
            val days = daysBetween(currentDate, 30)
            goalCall = retrofit.create(MotionService::class.java).getPatient()
            goalCall?.enqueue(
                GoalCallback(
                    this,
                    days,
                    context
                )
            )
        }
        return true
    }

    /**
     * Moves the reference date and reuses canLoadRecent, ignoring its result.
     */
    override fun canLoadOnDate(context: Context, date: Date): Boolean {
        currentDate = date
        canLoadRecent(context)
        return true
    }

    override fun canEnterList(context: ListAndChartActivity): Boolean {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    /**
     * Calendar.DATE rolls over month and year boundaries, so adding 1 to the last day of a month
     * gives the 1st of the next. date must be non-null.
     */
    fun addDays(date: Date?, numDays: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date!!
        calendar.add(Calendar.DATE, numDays)
        return calendar.time
    }

    /**
     * Truncates the millisecond difference by whole days. For example, a date 10.5 days ago with
     * numDays 90 clamps to now and gives 10, while a date 200 days ago gives 90.
     */
    fun daysBetween(date: Date?, numDays: Int): Int {
        val clampedLimit = clampToToday(date, numDays)
        return ((clampedLimit.time - date!!.time) / (24 * 60 * 60 * 1000)).toInt()
    }

    /**
     * Returns the earlier of now and date plus numDays, so no window reaches into the future.
     */
    fun clampToToday(date: Date?, numDays: Int): Date {
        val now = Date()
        val dateLimit = addDays(date, numDays)
        return if (now < dateLimit) now else dateLimit
    }

    /**
     * Loads the days newer than the newest row. It needs items to be non-empty with a MotionItems
     * at index 0, and it refuses once loading is complete, the limit is reached, or a search is
     * running.
     */
    override fun canSaveList(context: Context): Boolean {
        if (latestState == LatestState.Completed) {
            return false
        }
        if (reachedLimit) {
            return false
        }
        val databaseHelper = DatabaseHelper.getInstance(context)
        val userId = databaseHelper.userId
        var accessToken = ""
        try {
            val base64AccessToken = databaseHelper.getAccessToken(userId)
            accessToken = base64AccessToken.split("=").last()
        } catch (_exception: DatabaseAccessTokenNullException) {
        }
        if (accessToken.isEmpty()) {
            latestState = LatestState.Failed
            listener?.onDataLoaded()
            listener?.onFailed()
            return false
        }
        if (!canRequest) {
            return false
        }
        canRequest = false
        if (latestState != LatestState.Loading) {
            latestState = LatestState.Loading
            listener?.onDataLoaded()
        }
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(MotionService::class.java)
        // Newer records are fetched starting the day after the first (most recent) item
        val dateOfMostRecentResult = (items[0] as MotionItems).item.record_date
        // Parsing yyyy-MM-dd gives midnight in the default time zone. That makes the daysBetween
        // count depend only on today's time of day.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val mostRecentDate: Date = format.parse(dateOfMostRecentResult)
        // Suppose the newest row is 5 days old. The window then runs from 4 days ago to now,
        // daysSinceStart is 5, and reachesToday is true because its 90-day end lies after now.
        val clampedDate = clampToToday(mostRecentDate, 90)
        val daysSinceStart = daysBetween(mostRecentDate, 90)
        val reachesToday = Date() < addDays(mostRecentDate, 90)
        activitiesCall = service
            .searchActivities(formatDate(addDays(mostRecentDate, 1)), formatDate(clampedDate), accessToken)
        activitiesCall?.enqueue(object : Callback<List<BaseResponse?>?> {
            override fun onFailure(call: Call<List<BaseResponse?>?>?, t: Throwable?) {
                canRequest = true
                setLatestState(LatestState.Failed)
                if (call != null && call.isCanceled()) {
                    listener?.onDataLoaded()
                    listener?.onCanceled()
                } else {
                    listener?.onDataLoaded()
                    listener?.onFailed()
                }
            }

            override fun onResponse(
                call: Call<List<BaseResponse?>?>?,
                response: Response<List<BaseResponse?>?>?
            ) {
                canRequest = true

                if (response != null && response.isSuccessful()) {
                    val searchResult = response.body()
                    // A null body ends paging as Completed. The selection still moves by
                    // daysSinceStart.
                    if (searchResult == null) {
                        setLatestState(LatestState.Completed)
                        listener?.onDataLoaded()
                        listener?.onItemSelected(daysSinceStart)
                        return
                    }
                    if (reachesToday) {
                        reachedLimit = true
                    }
                    // callbackIndex walks searchResult forward while i walks the dates. Each day
                    // from 1 to daysSinceStart yields exactly one row, and an empty range
                    // (daysSinceStart 0) adds nothing.
                    var callbackIndex = 0
                    for (i in 1..daysSinceStart) {
                        val dateFormatted = formatDate(addDays(mostRecentDate, i))
                        val match = if (searchResult.size > callbackIndex) searchResult[callbackIndex] else null

                        var added = false
                        val recordDate = match?.recordDate
                        // A result is consumed only when its date equals the current day. A result
                        // whose date matches no day stays at callbackIndex, and every later day
                        // gets a null row.
                        if (match != null && recordDate != null && dateFormatted == recordDate) {
                            // Inserting each later day at index 0 keeps the list newest-first.
                            items.add(
                                0, MotionItems(
                                    MotionDataByDate(
                                        recordDate,
                                        mergeMotionData(this@MotionViewModel, match)
                                    )
                                )
                            )
                            added = true
                            callbackIndex++
                        }
                        if (!added) {
                            items.add(0, MotionItems(MotionDataByDate(dateFormatted, null)))
                        }
                    }
                    setLatestState(LatestState.Loaded)
                    listener?.onDataLoaded()
                    listener?.onItemSelected(daysSinceStart)
                } else {
                    setLatestState(LatestState.Failed)
                    listener?.onDataLoaded()
                    listener?.onFailed()
                }
            }
        })
        return true
    }

    override fun canSaveChart(context: ListAndChartActivity): Boolean {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    /**
     * Loads the next older page of 90 days ending at currentDate. It refuses while loading, after
     * completion, or when a search is already pending.
     */
    override fun canShareList(context: Context): Boolean {
        if (latestState == LatestState.Completed) {
            return false
        }
        if (latestState == LatestState.Loading) {
            return false
        }
        val databaseHelper = DatabaseHelper.getInstance(context)
        val userId = databaseHelper.userId
        var accessToken = ""
        try {
            val base64AccessToken = databaseHelper.getAccessToken(userId)
            accessToken = base64AccessToken.split("=").last()
        } catch (_exception: DatabaseAccessTokenNullException) {
        }
        if (accessToken.isEmpty()) {
            latestState = LatestState.Failed
            listener?.onDataLoaded()
            listener?.onFailed()
            return false
        }
        if (!canRequest) {
            return false
        }
        canRequest = false
        if (latestState != LatestState.Loading) {
            latestState = LatestState.Loading
            listener?.onDataLoaded()
        }
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val mostRecentDate = currentDate
        // Together with mostRecentDate this gives an inclusive range of 90 days, for example 89
        // days ago through today.
        val fourWeeksAgoDate = addDays(mostRecentDate, -89)
        activitiesCall = retrofit.create(MotionService::class.java)
            .searchActivities(formatDate(fourWeeksAgoDate), formatDate(mostRecentDate), accessToken)
        activitiesCall?.enqueue(object : Callback<List<BaseResponse?>?> {
            override fun onFailure(call: Call<List<BaseResponse?>?>?, t: Throwable?) {
                canRequest = true
                setLatestState(LatestState.Failed)
                if (call != null && call.isCanceled()) {
                    listener?.onDataLoaded()
                    listener?.onCanceled()

                } else {
                    listener?.onDataLoaded()
                    listener?.onFailed()
                }
            }

            override fun onResponse(
                call: Call<List<BaseResponse?>?>?,
                response: Response<List<BaseResponse?>?>?
            ) {
                canRequest = true
                if (response != null && response.isSuccessful()) {
                    val searchResult = response.body()
                    if (searchResult == null) {
                        setLatestState(LatestState.Completed)
                        listener?.onDataLoaded()
                        listener?.onRefreshed()
                        return
                    }
                    // Walk back day by day from currentDate, matching results from the end of searchResult
                    // Current index in searchResult
                    var callbackIndex = searchResult.size - 1
                    val n = 89
                    // i runs from 0 to 89, one row per day of the requested range. Rows are
                    // appended from currentDate backward, keeping the list newest-first.
                    for (i in 0 .. n) {
                        val dateFormatted = formatDate(addDays(currentDate, -i))
                        val match = if (callbackIndex >= 0) searchResult[callbackIndex] else null

                        var added = false
                        val recordDate = match?.recordDate
                        if (match != null && recordDate != null && dateFormatted == recordDate) {
                            items.add(MotionItems(MotionDataByDate(
                                recordDate,
                                mergeMotionData(this@MotionViewModel, match)
                            )))
                            added = true
                            callbackIndex -= 1
                        }
                        if (!added) {
                            items.add(MotionItems(MotionDataByDate(dateFormatted, null)))
                        }
                    }
                    // Moving back exactly 90 days makes the next window end the day before this
                    // one began. For example, the second page covers 179 to 90 days before the
                    // first reference, with no gap or overlap.
                    currentDate = addDays(currentDate, -90)
                    setLatestState(LatestState.Loaded)
                    listener?.onDataLoaded()
                    listener?.onRefreshed()
                } else {
                    setLatestState(LatestState.Failed)
                    listener?.onDataLoaded()
                    listener?.onFailed()
                }
            }
        })
        return true
    }

    override fun canShareChart(context: ListAndChartActivity): Boolean {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override fun canShareOnDate(context: Context, selectedMonth: Date): Boolean {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    companion object {
        /**
         * Collapses one response into a single row. Entries with walking_class "0" supply steps,
         * distance, calories and device_sid, and "M" supplies walking_time. A later entry of the
         * same class overwrites an earlier one, other classes are ignored, and a null response
         * yields all-null fields apart from nothing.
         */
        fun mergeMotionData(viewModel: MotionViewModel, resp_data: BaseResponse?): MergedMotionData {
            var step_count: Int? = null
            var distance: Float? = null
            var calories: Float? = null
            var walking_time: Int? = null
            var id: Long? = null
            var device_sid: String? = null

            if (resp_data != null) {
                id = resp_data.id
                resp_data.recordData?.motions?.forEach {
                    // TextUtils.equals accepts null, so entries without a walking_class are
                    // skipped instead of throwing.
                    if (TextUtils.equals(it.walking_class, "0")) {
                        step_count = it.step_count
                        distance = it.distance
                        calories = it.calories
                        device_sid = it.device_sid
                    }
                    if (TextUtils.equals(it.walking_class, "M")) {
                        walking_time = it.walking_time
                    }
                }
            }

            return MergedMotionData(id, step_count, distance, calories, walking_time, device_sid)
        }
    }
}
