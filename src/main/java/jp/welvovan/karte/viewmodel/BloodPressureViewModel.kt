/*
 * Loads blood-pressure records from a REST search endpoint through Retrofit and turns the server's
 * sparse per-date records into a dense list with one entry per calendar day. It also builds
 * morning and evening statistics over a date range. It runs two independent pipelines. The list
 * pipeline (canLoadRecent, canSaveList, canShareList) shares searchCall, idleRecent, recentState,
 * cursorDate and dataByDate, and reports to listener. The range pipeline (loadRange, reached from
 * canEnterList, canSaveChart, canShareChart and canShareOnDate) shares idleRange, rangeState,
 * rangeData, summaryData, currentMonth and reachedToday, and reports to summaryListener. Every
 * request needs a non-empty access token from DatabaseHelper. startLoading must be paired with
 * stopLoading so the receiver that patches dataByDate on a post broadcast is registered only in
 * between.
 */
package jp.welvovan.karte.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.services.ConnectionReceiver
import jp.welvovan.karte.ui.activity.category.ListAndChartActivity
import jp.welvovan.karte.ui.fragment.ChartFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredDataListFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredSummaryListFragment
import jp.welvovan.karte.ui.others.BloodPressureSummaryItemCell

import kotlin.math.pow

import jp.welvovan.karte.utils.DateParser
import util.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

import jp.welvovan.karte.db.DatabaseHelper

class BloodPressureViewModel : MeasuredDataViewModel() {
    /**
     * The most recent list-pipeline request. Each list method overwrites it so that refresh can
     * cancel the one in flight.
     */
    private var searchCall: Call<List<BaseResponse>>? = null
    /**
     * Set after a successful list load whose window reaches past now. It makes canLoadMore and
     * canSaveList refuse, and only reset clears it.
     */
    private var reachedEnd: Boolean = false

    private var rangeCall: Call<List<BaseResponse>>? = null
    /**
     * Copied from loadRange's hasFuture on each successful range response. When true,
     * loadNextSummaryState returns CannotLoad and the range loop leaves out the startDate day
     * itself.
     */
    private var reachedToday: Boolean = false

    /**
     * Kept newest-first, one entry per day, with empty entries for days the server had no record.
     * canLoadRecent and canShareList append older days at the end. canSaveList inserts newer days
     * at index 0. postReceiver replaces an entry in place.
     */
    internal val dataByDate = ArrayList<BloodPressureDataByDate>()
    /**
     * Rebuilt from scratch on every successful range response, newest day first, under its own
     * lock.
     */
    private val rangeData = ArrayList<BloodPressureDataByDate>()
    /**
     * After a successful range load it holds exactly two entries, morning first and then evening.
     */
    private val summaryData = ArrayList<BloodPressureSummaryData>()

    /**
     * True while no list request is in flight. It is set false before enqueueing and back to true
     * at the start of each callback, so a second call made meanwhile returns false.
     */
    private var idleRecent = true
    /**
     * Same in-flight guard as idleRecent, but only for loadRange.
     */
    private var idleRange = true
    private var recentState = MeasuredDataViewModel.LatestState.NotStarted
    /**
     * Starts with recentState's value, NotStarted. After that the two states change independently.
     */
    private var rangeState = recentState
    /**
     * Newest day of the next 90-day page to fetch. Each successful canLoadRecent or canShareList
     * moves it back 90 days, and reset and canLoadOnDate set it directly.
     */
    private var cursorDate = Date()
    /**
     * End date of the last successfully loaded range. It is exposed as selectedDate and is the
     * base for next and previous month navigation.
     */
    private var currentMonth = Date()

    override val chartType = ChartFragment.ChartFragmentType.BloodPressure
    override val listType = MeasuredDataListFragment.ListType.BloodPressure
    override val summaryType = MeasuredSummaryListFragment.SummaryType.BloodPressure
    override val items: ArrayList<BloodPressureDataByDate>
        get() = this.dataByDate

    override val selectedDate: Date
        get() = this.currentMonth

    override val summaries: List<Any>
        get() = this.summaryData

    override val latestSummaryState: LatestState
        get() = rangeState

    /**
     * Works out whether the month after currentMonth is the current calendar month. For example,
     * if currentMonth falls in March and today is in April, the next month's first day equals this
     * month's first day, so the result is CanLoadRecent30. If currentMonth is January, the result
     * is CanLoadNextMonth.
     */
    override val loadNextSummaryState: LoadNextSummaryState
        get() {
            if (reachedToday) {
                return LoadNextSummaryState.CannotLoad
            }
            val currentCal = Calendar.getInstance()
            currentCal.time = currentMonth
            currentCal.add(Calendar.MONTH, 1)
            val date = DateParser.firstDateOfMonth(currentCal)!!
            val thisMonthCal = Calendar.getInstance()
            val thisMonth = DateParser.firstDateOfMonth(thisMonthCal)
            val nextMonthCal = Calendar.getInstance()
            nextMonthCal.add(Calendar.MONTH, 1)
            val nextMonth = DateParser.firstDateOfMonth(nextMonthCal)
            if (thisMonth!!.time <= date.time && date.time < nextMonth!!.time) {
                return LoadNextSummaryState.CanLoadRecent30
            } else {
                return LoadNextSummaryState.CanLoadNextMonth
            }
        }

    override val selectedData: Any?
        get() = null

    override var latestState: LatestState
        get() = this.recentState
        set(v) {
            this.recentState = v
        }


    override fun canLoadMore(): Boolean {
        return !reachedEnd
    }

    /**
     * Cancels only the list request. Its onFailure then sees isCanceled and reports onCanceled. A
     * range request is not affected.
     */
    override fun refresh() {
        var k = searchCall
        k?.cancel()
    }

    /**
     * Rewinds only the list pipeline so paging restarts from now. idleRecent and all range state
     * are left as they are.
     */
    override fun reset() {
        this.recentState = LatestState.NotStarted
        this.cursorDate = Date()
        this.dataByDate.clear()
        this.reachedEnd = false
    }

    /**
     * Listens for the "BLOOD_PRESSURE_POSTED" local broadcast. The same receiver must later be
     * removed through stopLoading.
     */
    override fun startLoading(context: Context) {
        val f  = IntentFilter()
        f.addAction("BLOOD_PRESSURE_POSTED")
        LocalBroadcastManager.getInstance(context).registerReceiver(postReceiver, f);
    }

    override fun stopLoading(context: Context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(postReceiver)
    }

    /**
     * Fetches one page of older days ending at cursorDate, plus up to 30 newer days capped at now.
     * For example, with cursorDate equal to today, requestDate is today and diff is 0. That gives
     * 90 entries from today back to today minus 89, and cursorDate becomes today minus 90. It
     * returns true only when a request was enqueued.
     */
    override fun canLoadRecent(context: Context): Boolean {
        if (recentState == LatestState.Completed) {
            return false
        }
        val databaseHelper = DatabaseHelper.getInstance(context)
        val userId = databaseHelper.getUserId()
        // If no token is stored, the exception is swallowed and the token stays empty, which the
        // check below then rejects.
        var token = ""
        try {
            val accessToken = databaseHelper.getAccessToken(userId)
            // Keeps the text after the last "=". For example, "key=abc" gives "abc", and a value
            // with no "=" is kept whole.
            token = accessToken.split("=").last()
        } catch (exception: DatabaseAccessTokenNullException) {
            // no-op
        }

        // A missing token is reported as failed and cleared, and nothing is sent.
        if (token.isEmpty()) {
            recentState = LatestState.Failed
            listener?.onDataLoaded()
            listener?.onDataCleared()
            return false
        }

        // A request is already running. Return without touching any state or listener.
        if (!idleRecent) {
            return false
        }
        idleRecent = false
        // onDataLoaded fires here only on the transition into Loading, so listeners are not told
        // twice.
        if (recentState != LatestState.Loading) {
            recentState = LatestState.Loading
            listener?.onDataLoaded()
        }
        // Tells the listener a page is about to be appended before the request is enqueued.
        listener?.onDataAppended()

        val gson = GsonConverterFactory.create()
        val builder = Retrofit.Builder()
        builder.baseUrl("https://vitals.example")
        builder.addConverterFactory(gson)
        val retrofit = builder.build()
        val service = retrofit.create(BloodPressureService::class.java)
        // Both branches are identical, so requestDate is always the earlier of now and cursorDate
        // plus 30 days.
        val requestDate = if (dataByDate.count() == 0) {
            clampToNow(cursorDate, 30)
        } else {
            clampToNow(cursorDate, 30)
        }
        val lastDate = MeasuredDataViewModel.formatDate(requestDate)
        // Whole days between requestDate and cursorDate, truncated toward zero. For example, a
        // cursorDate 10 days ago gives requestDate now and diff 10, so 10 newer days are added
        // before the 90-day page.
        val diff = ((requestDate.time - cursorDate.time) / (60 * 60 * 24 * 1000)).toInt()
        // True when cursorDate plus 30 days is still after now. A successful response then marks
        // the end of paging.
        val hasFuture = isFutureDate(cursorDate, 30)
        val call = service.search(
                MeasuredDataViewModel.formatDate(addDays(cursorDate, -89)),
                lastDate,
                token
        )
        searchCall = call
        call?.enqueue(object : Callback<List<BaseResponse>> {
            // Both branches mark the list as Failed. A cancelled call reports onCanceled instead
            // of onFailed.
            override fun onFailure(call: Call<List<BaseResponse>>?, e: Throwable?) {
                idleRecent = true
                recentState = LatestState.Failed
                if (call != null && call.isCanceled) {
                    listener?.onDataLoaded()
                    listener?.onCanceled()
                } else {
                    listener?.onDataLoaded()
                    listener?.onFailed()
                }
            }

            override fun onResponse(call: Call<List<BaseResponse>>?, result: Response<List<BaseResponse>>?) {
                idleRecent = true
                // Whether cursorDate was today's date, compared at response time by the formatted
                // day string. It is passed to onItemChecked.
                val bl1 = MeasuredDataViewModel.formatDate(cursorDate) == MeasuredDataViewModel.formatDate(Date())
                if (result?.isSuccessful ?: false) {
                    val list = result?.body()
                    // A successful response with no body marks the list Completed. All three list
                    // loaders then refuse until reset.
                    if (list == null) {
                        recentState = LatestState.Completed
                        listener?.onDataLoaded()
                        listener?.onItemChecked(diff, bl1)
                        return
                    }
                    if (hasFuture) {
                        reachedEnd = true
                    }
                    // Merges the server list with the day range by walking both from the newest
                    // end. j starts at the last server element, so the body is expected in
                    // ascending date order. j moves only when a record's recordDate equals the
                    // current day's string.
                    var j = list.count() - 1
                    for (k in diff downTo -89) {
                        var bl = false
                        val dateString = MeasuredDataViewModel.formatDate(addDays(cursorDate, k))
                        val response = if (j in 0..(list.count() - 1)) {
                            list[j]
                        } else {
                            null
                        }
                        if (response != null) {
                            if (response.recordDate != null) {
                                if (dateString == response.recordDate) {
                                    // A matched record's bloodPressures may be null, which leaves
                                    // that day's list null rather than empty.
                                    dataByDate.add(
                                            BloodPressureDataByDate(
                                                    response.recordDate!!,
                                                    response.recordData?.bloodPressures
                                            )
                                    )
                                    bl = true
                                    j -= 1
                                }
                            }
                        }
                        // A day with no matching record gets an empty entry, so the list has no
                        // gaps.
                        if (!bl) {
                            val items = ArrayList<BloodPressureData>()
                            dataByDate.add(BloodPressureDataByDate(
                                    dateString,
                                    items
                            ))
                        }
                    }
                    // Moves the cursor past the 90 days k = 0 to -89 just added, ready for the
                    // next older page.
                    cursorDate = addDays(cursorDate, -90)
                    recentState = LatestState.Loaded
                    listener?.onDataLoaded()

                    listener?.onItemChecked(diff, bl1)
                } else {
                    recentState = LatestState.Failed
                    listener?.onDataLoaded()
                    // A 401 reply clears the data through onDataCleared. Any other error is
                    // reported as onFailed.
                    if (result != null && result.code() == 401) {
                        listener?.onDataCleared()
                    } else {
                        listener?.onFailed()
                    }
                }
            }
        })
        return true
    }

    /**
     * If currentMonth lies in today's calendar month, loads the 30 days ending now. Otherwise it
     * defers to canShareOnDate for currentMonth.
     */
    override fun canEnterList(context: ListAndChartActivity): Boolean {
        val requestedDate = Calendar.getInstance()
        val selectedMonth = Calendar.getInstance()
        selectedMonth.time = currentMonth
        if (requestedDate.get(Calendar.YEAR) == selectedMonth.get(Calendar.YEAR) && requestedDate.get(Calendar.MONTH) == selectedMonth.get(Calendar.MONTH)) {
            val firstCal = requestedDate.clone() as Calendar
            firstCal.add(Calendar.DATE, -30)
            val firstDate = firstCal.time
            val lastDate = requestedDate.time
            return loadRange(context, firstDate, lastDate)
        } else {
            return canShareOnDate(context, currentMonth)
        }
    }

    /**
     * Fetches the days newer than dataByDate[0] and inserts them at the front. It expects
     * dataByDate to be non-empty with record_date in yyyy-MM-dd form. A missing token is reported
     * through onFailed here, not onDataCleared.
     */
    override fun canSaveList(context: Context): Boolean {
        if (recentState == LatestState.Completed) {
            return false
        }
        if (reachedEnd) {
            return false
        }
        val databaseHelper = DatabaseHelper.getInstance(context)
        val userId = databaseHelper.getUserId()
        var token = ""
        try {
            val accessToken = databaseHelper.getAccessToken(userId)
            token = accessToken.split("=").last()
        } catch (exception: DatabaseAccessTokenNullException) {
            // no-op
        }

        if (token.isEmpty()) {
            recentState = LatestState.Failed
            listener?.onDataLoaded()
            listener?.onFailed()
            return false
        }
        if (!idleRecent) {
            return false
        }
        idleRecent = false
        if (recentState != LatestState.Loading) {
            recentState = LatestState.Loading
            listener?.onDataLoaded()
        }

        val gson = GsonConverterFactory.create()
        val builder = Retrofit.Builder()
        builder.baseUrl("https://vitals.example")
        builder.addConverterFactory(gson)
        val retrofit = builder.build()
        val service = retrofit.create(BloodPressureService::class.java)
        // Parses to local midnight of the newest day already held in the list.
        val firstDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dataByDate[0].record_date)
        // The request window ends at the earlier of now and 90 days after that day.
        val requestDate = clampToNow(firstDate, 90)
        val lastDate = MeasuredDataViewModel.formatDate(requestDate)
        // For example, a newest entry from 5 days ago gives requestDate now, and the difference
        // from that midnight truncates to 5. Days +1 to +5 are then fetched and inserted.
        val diff = ((requestDate.time - firstDate.time) / (60 * 60 * 24 * 1000)).toInt()
        // True when that 90-day window still reaches past now, which then stops any further
        // catch-up through reachedEnd.
        val hasFuture = isFutureDate(firstDate,90)
        // The query starts the day after the newest held day, so that day is not fetched again.
        val firstStr = MeasuredDataViewModel.formatDate(addDays(firstDate, 1))
        val call = service.search(
                firstStr,
                lastDate,
                token
        )
        searchCall = call
        call?.enqueue(object : Callback<List<BaseResponse>> {
            override fun onFailure(call: Call<List<BaseResponse>>?, e: Throwable?) {
                idleRecent = true
                recentState = LatestState.Failed
                if (call != null && call.isCanceled) {
                    listener?.onDataLoaded()
                    listener?.onCanceled()
                } else {
                    listener?.onDataLoaded()
                    listener?.onFailed()
                }
            }

            override fun onResponse(call: Call<List<BaseResponse>>?, result: Response<List<BaseResponse>>?) {
                idleRecent = true
                if (result?.isSuccessful ?: false) {
                    val list = result?.body()
                    if (list == null) {
                        recentState = LatestState.Completed
                        listener?.onDataLoaded()
                        listener?.onItemSelected(diff)
                        return
                    }
                    if (hasFuture) {
                        reachedEnd = true
                    }
                    // Walks forward in time with j from the start of the server list. Each new day
                    // is inserted at index 0, so the list stays newest-first and ends with the
                    // newest day at index 0.
                    var i = 1
                    var j = 0
                    while (i <= diff) {
                        val dateString = MeasuredDataViewModel.formatDate(addDays(firstDate, i))
                        val response = if (j in 0..(list.count() - 1)) {
                            list[j]
                        } else {
                            null
                        }
                        var bl = false
                        if (response != null) {
                            if (response.recordDate != null) {
                                if (dateString == response.recordDate) {
                                    dataByDate.add(0,
                                            BloodPressureDataByDate(
                                                    response.recordDate!!,
                                                    response.recordData?.bloodPressures
                                            )
                                    )
                                    bl = true
                                    j += 1
                                }
                            }
                        }
                        if (!bl) {
                            val items = ArrayList<BloodPressureData>()
                            dataByDate.add(0, BloodPressureDataByDate(
                                    dateString,
                                    items
                            ))
                        }
                        i += 1
                    }
                    recentState = LatestState.Loaded
                    listener?.onDataLoaded()
                    listener?.onItemSelected(diff)
                } else {
                    recentState = LatestState.Failed
                    listener?.onDataLoaded()
                    // Unlike canLoadRecent, any unsuccessful code, including 401, is reported only
                    // as onFailed.
                    listener?.onFailed()
                }
            }
        })
        return true
    }

    /**
     * Reloads the 90 days ending at cursorDate with no newer window, appends them, and moves
     * cursorDate back 90. It reports onRefreshed instead of onItemChecked. It also refuses while
     * recentState is Loading, in addition to the idle check.
     */
    override fun canShareList(context: Context): Boolean {
        if (recentState == LatestState.Completed) {
            return false
        }
        if (recentState == LatestState.Loading) {
            return false
        }
        val databaseHelper = DatabaseHelper.getInstance(context)
        val userId = databaseHelper.getUserId()
        var token = ""
        try {
            val accessToken = databaseHelper.getAccessToken(userId)
            token = accessToken.split("=").last()
        } catch (exception: DatabaseAccessTokenNullException) {
            // no-op
        }

        if (token.isEmpty()) {
            recentState = LatestState.Failed
            listener?.onDataLoaded()
            listener?.onFailed()
            return false
        }
        if (!idleRecent) {
            return false
        }
        idleRecent = false
        if (recentState != LatestState.Loading) {
            recentState = LatestState.Loading
            listener?.onDataLoaded()
        }

        val gson = GsonConverterFactory.create()
        val builder = Retrofit.Builder()
        builder.baseUrl("https://vitals.example")
        builder.addConverterFactory(gson)
        val retrofit = builder.build()
        val service = retrofit.create(BloodPressureService::class.java)
        // Both branches are identical, so the request always ends at cursorDate.
        val requestDate = if (dataByDate.count() == 0) {
            cursorDate
        } else {
            cursorDate
        }
        val lastDate = MeasuredDataViewModel.formatDate(requestDate)
        val call = service.search(
                MeasuredDataViewModel.formatDate(addDays(cursorDate, -89)),
                lastDate,
                token
        )
        searchCall = call
        call?.enqueue(object : Callback<List<BaseResponse>> {
            override fun onFailure(call: Call<List<BaseResponse>>?, e: Throwable?) {
                idleRecent = true
                recentState = LatestState.Failed
                if (call != null && call.isCanceled) {
                    listener?.onDataLoaded()
                    listener?.onCanceled()
                } else {
                    listener?.onDataLoaded()
                    listener?.onFailed()
                }
            }

            override fun onResponse(call: Call<List<BaseResponse>>?, result: Response<List<BaseResponse>>?) {
                idleRecent = true
                if (result?.isSuccessful ?: false) {
                    val list = result?.body()
                    if (list == null) {
                        recentState = LatestState.Completed
                        listener?.onDataLoaded()
                        listener?.onRefreshed()
                        return
                    }
                    var j = list.count() - 1
                    for (k in 0 downTo -89) {
                        var bl = false
                        val dateString = MeasuredDataViewModel.formatDate(addDays(cursorDate, k))
                        val response = if (j in 0..(list.count() - 1)) {
                            list[j]
                        } else {
                            null
                        }
                        if (response != null) {
                            if (response.recordDate != null) {
                                if (dateString == response.recordDate) {
                                    dataByDate.add(
                                            BloodPressureDataByDate(
                                                    response.recordDate!!,
                                                    response.recordData?.bloodPressures
                                            )
                                    )
                                    bl = true
                                    j -= 1
                                }
                            }
                        }
                        if (!bl) {
                            val items = ArrayList<BloodPressureData>()
                            dataByDate.add(BloodPressureDataByDate(
                                    dateString,
                                    items
                            ))
                        }
                    }
                    // Unlike canLoadRecent, this path never sets reachedEnd.
                    cursorDate = addDays(cursorDate, -90)
                    recentState = LatestState.Loaded
                    listener?.onDataLoaded()

                    listener?.onRefreshed()
                } else {
                    recentState = LatestState.Failed
                    listener?.onDataLoaded()
                    listener?.onFailed()
                }
            }
        })
        return true
    }

    /**
     * Picks the range to load from loadNextSummaryState. CannotLoad and CanLoadRecent30 both load
     * the last 30 days. CanLoadNextMonth loads the whole month after currentMonth.
     */
    override fun canSaveChart(context: ListAndChartActivity): Boolean {
        return when(loadNextSummaryState) {
            LoadNextSummaryState.CannotLoad -> {
                loadRecent30(context)
            }
            LoadNextSummaryState.CanLoadRecent30 -> {
                loadRecent30(context)
            }
            LoadNextSummaryState.CanLoadNextMonth -> {
                val nextMonthCal = Calendar.getInstance()
                nextMonthCal.time = currentMonth
                nextMonthCal.add(Calendar.MONTH, 1)

                val firstDate = DateParser.firstDateOfMonth(nextMonthCal)!!
                val lastDate = DateParser.lastDateOfMonth(nextMonthCal)!!

                loadRange(context, firstDate, lastDate)
            }
        }
    }

    /**
     * Loads the whole month before currentMonth. On success currentMonth becomes that month's last
     * date, so repeated calls step back one month each time.
     */
    override fun canShareChart(context: ListAndChartActivity): Boolean {
        val cal = Calendar.getInstance()
        cal.time = currentMonth
        cal.add(Calendar.MONTH, -1)
        val firstDate = DateParser.firstDateOfMonth(cal)!!
        val lastDate = DateParser.lastDateOfMonth(cal)!!
        return loadRange(context, firstDate, lastDate)
    }

    /**
     * If today falls inside selectedMonth, loads the last 30 days. Otherwise it loads
     * selectedMonth from its first to last date.
     */
    override fun canShareOnDate(context: Context, selectedMonth: Date): Boolean {
        val requestedCal = Calendar.getInstance()
        requestedCal.time = selectedMonth
        val firstDate = DateParser.firstDateOfMonth(requestedCal)

        val currentMonthCal = Calendar.getInstance()
        currentMonthCal.time = selectedMonth
        currentMonthCal.add(Calendar.MONTH, 1)
        // This local currentMonth hides the field. It holds the first day of the month after
        // selectedMonth, the exclusive upper bound of the check below.
        val currentMonth = DateParser.firstDateOfMonth(currentMonthCal)

        val today = Date()
        if (firstDate!!.time <= today.time &&
                today.time < currentMonth!!.time) {
            return loadRecent30(context)
        }

        val lastDate = DateParser.lastDateOfMonth(requestedCal)!!

        return loadRange(context, firstDate, lastDate)
    }

    /**
     * Moves the paging cursor to the given date before loading, so the page ends there.
     */
    override fun canLoadOnDate(context: Context, date: Date): Boolean {
        this.cursorDate = date
        return canLoadRecent(context)
    }

    /**
     * Range from 30 days ago to now. Here diff is 30, and hasFuture is true because now is before
     * endDate plus one day. The loop therefore runs k = 30 down to 1 and builds 30 entries,
     * leaving out the day 30 days ago.
     */
    private fun loadRecent30(context: Context): Boolean {
        val today = Calendar.getInstance()
        val minusDate = today.clone() as Calendar
        minusDate.add(Calendar.DATE, -30)

        val lastDate = today.time

        val firstDate = minusDate.time

        return loadRange(context,firstDate, lastDate)
    }

    /**
     * Shared loader for every summary request. It fetches startDate to endDate, rebuilds rangeData
     * and summaryData, and sets currentMonth to endDate. Once rangeState is Completed no method of
     * this class sets it back, so every later call returns false.
     */
    private fun loadRange(context: Context, startDate: Date, endDate: Date): Boolean {
        if (rangeState == LatestState.Completed) {
            return false
        }
        val databaseHelper = DatabaseHelper.getInstance(context)
        val userId = databaseHelper.getUserId()
        var token = ""
        try {
            val accessToken = databaseHelper.getAccessToken(userId)
            token = accessToken.split("=").last()
        } catch (exception: DatabaseAccessTokenNullException) {
            // no-op
        }

        // A missing token fails the range pipeline only, and the list state is left alone.
        if (token.isEmpty()) {
            rangeState = LatestState.Failed
            summaryListener?.onFailed()
            return false
        }

        if (!idleRange) {
            return false
        }
        idleRange = false
        if (rangeState != LatestState.Loading) {
            rangeState = LatestState.Loading
        }
        // onSummaryCompleted is signalled before the request is sent, not after it finishes.
        summaryListener?.onSummaryCompleted()

        val gson = GsonConverterFactory.create()
        val builder = Retrofit.Builder()
        builder.baseUrl("https://vitals.example")
        builder.addConverterFactory(gson)
        val retrofit = builder.build()
        val service = retrofit.create(BloodPressureService::class.java)
        // Whole days between the two dates, truncated. The loop below uses it as the offset of the
        // newest day from startDate.
        val diff = ((endDate.time - startDate.time) / (60 * 60 * 24 * 1000)).toInt()

        val lastDateStr = MeasuredDataViewModel.formatDate(endDate)
        // True when now is earlier than endDate plus one day, meaning the range reaches today or
        // later.
        val hasFuture = isFutureDate(endDate,1)
        val call = service.search(
                MeasuredDataViewModel.formatDate(startDate),
                lastDateStr,
                token
        )

        rangeCall = call
        call?.enqueue(object : Callback<List<BaseResponse>> {
            override fun onFailure(call: Call<List<BaseResponse>>?, e: Throwable?) {
                idleRange = true
                rangeState = LatestState.Failed
                if (call != null && call.isCanceled) {
                    summaryListener?.onCanceled()
                } else {
                    summaryListener?.onFailed()
                }
            }

            override fun onResponse(call: Call<List<BaseResponse>>?, result: Response<List<BaseResponse>>?) {
                idleRange = true
                if (result?.isSuccessful ?: false) {
                    val list = result?.body()
                    // A successful empty body marks the range Completed and still reports
                    // onSummaryLoaded.
                    if (list == null) {
                        rangeState = LatestState.Completed
                        summaryListener?.onSummaryLoaded()
                        return
                    }
                    reachedToday = hasFuture
                    // The clears and the rebuild happen while holding rangeData's lock, and
                    // summaryData's lock is taken inside it.
                    synchronized(rangeData) {
                        rangeData.clear()
                        summaryData.clear()
                        var j = list.count() - 1
                        // Builds days newest to oldest from startDate plus diff, using the same
                        // j-walk as the list loaders. When reachedToday is true it stops at k = 1.
                        for (k in diff downTo (if(reachedToday) 1 else 0)) {
                            var bl = false
                            val dateString = MeasuredDataViewModel.formatDate(addDays(startDate, k))
                            val response = if (j in 0..(list.count() - 1)) {
                                list[j]
                            } else {
                                null
                            }
                            if (response != null) {
                                if (response.recordDate != null) {
                                    if (dateString == response.recordDate) {
                                        rangeData.add(
                                                BloodPressureDataByDate(
                                                        response.recordDate!!,
                                                        response.recordData?.bloodPressures
                                                )
                                        )
                                        bl = true
                                        j -= 1
                                    }
                                }
                            }
                            if (!bl) {
                                val items = ArrayList<BloodPressureData>()
                                rangeData.add(BloodPressureDataByDate(
                                        dateString,
                                        items
                                ))
                            }
                        }

                        // Splits the measurements by blood_pressure_class. "1" goes to morning and
                        // "2" goes to evening, and any other value appears in neither summary.
                        val morningList = ArrayList<BloodPressureData>()
                        val eveningList = ArrayList<BloodPressureData>()
                        rangeData.forEach {
                            it.blood_pressures?.forEach {
                                if (it.blood_pressure_class == "1") {
                                    morningList.add(it)
                                } else if (it.blood_pressure_class == "2") {
                                    eveningList.add(it)
                                }
                            }
                        }

                        synchronized(summaryData) {
                            summaryData.add(buildSummary(
                                    BloodPressureClass.Morning,
                                    morningList
                            ))
                            summaryData.add(buildSummary(
                                    BloodPressureClass.Evening,
                                    eveningList
                            ))
                        }
                    }
                    // Navigation then follows the loaded range. For example, after loadRecent30,
                    // currentMonth is now, so loadNextSummaryState checks next month.
                    currentMonth = endDate
                    rangeState = LatestState.Loaded
                    summaryListener?.onSummaryLoaded()
                } else {
                    rangeState = LatestState.Failed
                    summaryListener?.onFailed()
                }
            }
        })
        return true
    }

    // サマリ1項目単位の算出関数
    companion object {
        /**
         * Builds six statistic rows from one class's measurements. Each of diastolic, systolic and
         * pulse is filtered for nulls on its own, so counts can differ per field. In every row,
         * the ihb field counts the entries whose ihb equals 1.
         */
        fun buildSummary(
                bpc: BloodPressureClass,
                list: ArrayList<BloodPressureData>
        ): BloodPressureSummaryData {
            val bpdList = list.filter({
                it.blood_pressure_diastolic != null
            }).map {
                it.blood_pressure_diastolic!!
            }
            val bpsList = list.filter({
                it.blood_pressure_systolic != null
            }).map {
                it.blood_pressure_systolic!!
            }
            val pList = list.filter({
                it.pulse != null
            }).map {
                it.pulse!!
            }

            val ihbList = list.filter({
                it.ihb != null
            }).map {
                it.ihb!!
            }

            // A field with no values averages to 0.0. Averages are not rounded.
            val average =
                    BloodPressureSummaryDetailData(
                    BloodPressureSummaryItemCell.BloodPressureSummaryItemCellType.Average,
                    blood_pressure_diastolic = if (bpdList.isNotEmpty()) bpdList.average() else 0.0,
                    blood_pressure_systolic = if (bpsList.isNotEmpty()) bpsList.average() else 0.0,
                    pulse = if (pList.isNotEmpty()) pList.average() else 0.0,
                    ihb = list.count({it.ihb == 1})
            )

            // Max and min fall back to 0.0 when a field has no values.
            val max =
                    BloodPressureSummaryDetailData(
                    BloodPressureSummaryItemCell.BloodPressureSummaryItemCellType.Max,
                    blood_pressure_diastolic = bpdList.maxOrNull()?.toDouble() ?: 0.0,
                    blood_pressure_systolic = bpsList.maxOrNull()?.toDouble() ?: 0.0,
                    pulse = pList.maxOrNull()?.toDouble() ?: 0.0,
                    ihb = list.count({it.ihb == 1})
            )

            val min =
                    BloodPressureSummaryDetailData(
                    BloodPressureSummaryItemCell.BloodPressureSummaryItemCellType.Min,
                    blood_pressure_diastolic = bpdList.minOrNull()?.toDouble() ?: 0.0,
                    blood_pressure_systolic = bpsList.minOrNull()?.toDouble() ?: 0.0,
                    pulse = pList.minOrNull()?.toDouble() ?: 0.0,
                    ihb = list.count({it.ihb == 1})
            )

            // Sample standard deviation (divided by n - 1) around the unrounded average, rounded
            // half-up to one decimal. It is -1.0 when a field has fewer than two values. For
            // example, systolic 120, 130 and 140 give an average of 130, squared deviations
            // summing to 200, 200 / 2 = 100, and 10.0.
            val standardDeviation =
                    BloodPressureSummaryDetailData(
                    BloodPressureSummaryItemCell.BloodPressureSummaryItemCellType.StandardDeviation,
                    blood_pressure_diastolic = if(bpdList.count() <= 1) -1.0 else Math.sqrt(bpdList.map({ n -> (n - average.blood_pressure_diastolic).pow(2) }).sum() / (bpdList.count() - 1)).toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP).toDouble(),
                    blood_pressure_systolic = if(bpsList.count() <= 1) -1.0 else Math.sqrt(bpsList.map({ n -> (n - average.blood_pressure_systolic).pow(2) }).sum() / (bpsList.count() - 1)).toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP).toDouble(),
                    pulse = if(pList.count() <= 1) -1.0 else Math.sqrt(pList.map({ n -> (n - average.pulse).pow(2) }).sum() / (pList.count() - 1)).toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP).toDouble(),
                    ihb = list.count({it.ihb == 1})
            )

            // Number of non-null values for each field.
            val measurementCount =
                    BloodPressureSummaryDetailData(
                    BloodPressureSummaryItemCell.BloodPressureSummaryItemCellType.MeasurementCount,
                    blood_pressure_diastolic = bpdList.count().toDouble(),
                    blood_pressure_systolic = bpsList.count().toDouble(),
                    pulse = pList.count().toDouble(),
                    ihb = list.count({it.ihb == 1})
            )
            // This row's pulse slot holds the number of entries with any non-null ihb, and its
            // pressure slots are fixed at 0.0.
            val ihb =
                    BloodPressureSummaryDetailData(
                    BloodPressureSummaryItemCell.BloodPressureSummaryItemCellType.Ihb,
                    blood_pressure_diastolic = 0.0,
                    blood_pressure_systolic = 0.0,
                    pulse = ihbList.count().toDouble(),
                    ihb = list.count({it.ihb == 1})
            )
            return BloodPressureSummaryData(
                    measurement_time = bpc,
                    average = average,
                    max = max,
                    min = min,
                    standard_deviation = standardDeviation,
                    measurement_count = measurementCount,
                    ihb = ihb
            )
        }
    }

    /**
     * Class 1 is morning and class 2 is evening, as sorted in loadRange.
     */
    enum class BloodPressureClass {
        Morning, // 測定時間朝
        Evening; // 測定時間夜
    }
    @Keep
    data class BloodPressureData(
            val blood_pressure_class: String, // 測定タイミング
            val blood_pressure_index: Int,
            val blood_pressure_time: String?, // 測定日時
            val blood_pressure_diastolic: Int?, // 最低血圧
            val blood_pressure_systolic: Int?, // 最高血圧
            val pulse: Int?, // 脈拍数
            val ihb: Int?, // 不整脈の有無
            val device_sid: String? // デバイスSID
    )
    @Keep
    data class BloodPressureSummaryData(
            val measurement_time: BloodPressureClass, // 測定時間 1: 朝 2: 夜
            val average: BloodPressureSummaryDetailData, // 平均値
            val max: BloodPressureSummaryDetailData, // 最大値
            val min: BloodPressureSummaryDetailData, // 最小値
            val standard_deviation: BloodPressureSummaryDetailData, // 標準偏差
            val measurement_count: BloodPressureSummaryDetailData, // 測定回数
            val ihb: BloodPressureSummaryDetailData // 不整脈
    )
    @Keep
    data class BloodPressureSummaryDetailData(
            val type: BloodPressureSummaryItemCell.BloodPressureSummaryItemCellType,
            val blood_pressure_diastolic: Double, // 最低血圧
            val blood_pressure_systolic: Double, // 最高血圧
            val pulse: Double, // 脈拍数
            val ihb: Int
    )
    @Keep
    data class BloodPressureDataPost(
            val merge: Boolean,
            val record_date: String, // 測定日
            val record_data: BloodPressureRecordDataPost // 測定データリスト
    )
    @Keep
    data class BloodPressureRecordDataPost(
            val blood_pressures: List<BloodPressureData> // 測定リスト
    )
    /**
     * One day in the list. blood_pressures is null when the server record had none, and an empty
     * list when the day was filled in locally.
     */
    @Keep
    data class BloodPressureDataByDate(
            val record_date: String,
            val blood_pressures: List<BloodPressureData>?
    )

    /**
     * True when now is earlier than startDate plus the given number of days.
     */
    private fun isFutureDate(startDate: Date,plusDateCount: Int): Boolean {
        val today = Date()
        return today < (addDays(startDate,plusDateCount))
    }

    /**
     * Calendar.DATE arithmetic rolls over months and years. For example, March 1 minus one day
     * gives the last day of February.
     */
    private fun addDays(date: Date, plusDateCount: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.DATE, plusDateCount)
        return calendar.time
    }

    /**
     * The earlier of now and date plus the given days. For example, a date 10 days ago plus 30
     * gives now, and a date 60 days ago plus 30 gives 30 days ago.
     */
    private fun clampToNow(date: Date, plusDateCount: Int): Date {
        val today = Date()
        val addedDate = addDays(date,plusDateCount)
        return if (today < addedDate) {
            today
        } else {
            addedDate
        }
    }

    /**
     * One search call serves all loaders. date1 and date2 are yyyy-MM-dd strings from formatDate,
     * and the token travels as a query parameter.
     */
    interface BloodPressureService {
        @GET("/api/v2/patient/vitals/blood_pressures/search")
        fun search(
                @Query("date1") date1: String,
                @Query("date2") date2: String,
                @Query("access_token") access_token: String
        ): Call<List<BaseResponse>>
    }
    /**
     * One per-date record in the response. recordDate is matched by plain string equality against
     * formatDate output.
     */
    @Keep
    inner class BaseResponse {
        @SerializedName("record_date")
        internal var recordDate: String? = null
        @SerializedName("record_data")
        internal var recordData: BloodPressureViewModel.RecordData? = null
    }
    @Keep
    inner class RecordData {
        @SerializedName("blood_pressures")
        internal var bloodPressures: List<BloodPressureViewModel.BloodPressureData>? = null
    }

    /**
     * Handles post broadcasts. Without the connection-response extra, it parses the posted record
     * and swaps it into dataByDate at the same index, which keeps the newest-first order. It then
     * calls onInputStarted whether or not a matching day was found. With that extra present, it
     * hands a new intent to a ConnectionReceiver instead.
     */
    private val postReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?,intent: Intent) {
            context?.let {
                val connectionResponse = intent.getStringExtra("MSG_BLOOD_PRESSURE_WELBYCONN_RESPONSE")
            Logger.debug("### receiver onReceive call deviceLinkRes:${connectionResponse} ###")
            if (connectionResponse == null) {
                // Gson returns null for a null JSON string, and the index check below handles that
                // case.
                val response = Gson().fromJson(intent.getStringExtra("BLOOD_PRESSURE_RESPONSE"), BaseResponse::class.java)
                // Finds the held day whose record_date equals the posted record's date. It is -1
                // when that day is not loaded, and then nothing is replaced.
                val index = this@BloodPressureViewModel.dataByDate.indexOfFirst { it.record_date == response?.recordDate }
                if (index >= 0 && response != null) {
                    response.recordDate?.let {
                        this@BloodPressureViewModel.dataByDate.removeAt(index)
                        val data = BloodPressureViewModel.BloodPressureDataByDate(
                                record_date = it,
                                blood_pressures = response?.recordData?.bloodPressures)

                        this@BloodPressureViewModel.dataByDate.add(index,data)
                    }
                }
                this@BloodPressureViewModel.inputListener?.onInputStarted()
            } else {
                val connIntent = Intent()
                connIntent.putExtra("MESSAGE", "BLOOD_PRESSURE_QR_VITAL")
                ConnectionReceiver().onReceive(it, connIntent)
            }

            }
        }
    }
}
