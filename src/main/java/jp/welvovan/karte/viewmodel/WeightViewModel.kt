/*
 * Loads a patient's weight records from a REST service with Retrofit, 90 days at a time, and keeps
 * them in weightDataList as one entry per calendar day, newest day first. update starts a search
 * ending at baseDate. Its callback fills the list, moves baseDate back 90 days and reports state
 * changes through the inherited listener. A local broadcast receiver, registered in startLoading
 * and removed in stopLoading, replaces a day's entry when a posted record arrives. selectedData
 * turns startDate, endDate, startWeight and goalWeight into a goal line, given as list indexes and
 * weights, for the chart.
 */
package jp.welvovan.karte.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.network.HttpRequestTask
import jp.welvovan.karte.ui.activity.category.ListAndChartActivity
import jp.welvovan.karte.ui.fragment.ChartFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredDataListFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredSummaryListFragment
import jp.welvovan.karte.ui.others.ChartView
import util.DeviceIdProvider
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import jp.welvovan.karte.db.DatabaseHelper

class WeightViewModel : MeasuredDataViewModel() {
	
	interface WeightViewModelListener {
		fun onLoadingChanged()
		
		fun onDataChanged()
		
		fun onUnauthorized()
		
		fun onReset()
	}
	
	/**
	 * Gson target for the "record_data" object; weights stays null when the JSON has no such key.
	 */
	@Keep
	inner class RecordData {
		@SerializedName("weights")
		internal var weights: List<WeightData>? = null
	}
	
	/**
	 * One day of weightDataList; record_date is matched by string equality against search results
	 * and broadcast data, and weights is empty for days without a record.
	 */
	@Keep
	data class WeightDataByDate(
		val record_date: String,
		val weights: List<WeightData>?
	)
	
	@Keep
	data class WeightData(
		val weight_class: String,
		val weight_time: String?,
		val weight: Double?,
		val device_sid: String?
	)
	
	/**
	 * One day as the server sends it, used both for search results and for the JSON carried by the
	 * broadcast.
	 */
	@Keep
	inner class BaseResponse {
		@SerializedName("record_date")
		internal var recordDate: String? = null
		
		@SerializedName("record_data")
		internal var recordData: RecordData? = null
	}
	
	@Keep
	data class BloodPressureDataPost(
		val merge: Boolean,
		val record_date: String,
		val record_data: BloodPressureRecordDataPost
	)
	
	@Keep
	data class BloodPressureRecordDataPost(
		val weights: List<WeightData>
	)
	
	
	/**
	 * update passes the older date as date1 and baseDate as date2.
	 */
	interface BloodPressureService {
		@GET("/api/v2/patient/vitals/weights/search")
		fun searchWeights(
			@Query("date1") date1: String,
			@Query("date2") date2: String,
			@Query("access_token") accessToken: String
		): Call<List<BaseResponse>>
		
		@POST("/api/v2/patient/vitals/weights")
		fun postWeights(
			@Query("access_token") accessToken: String,
			@Body bloodPressureDataPost: BloodPressureDataPost
		): Call<BaseResponse>
	}
	
	
	/**
	 * Newest day of the next page to load; each successful search moves it back 90 days, and reset
	 * sets it to the current time.
	 */
	var baseDate: Date = Date()
	
	/**
	 * Kept so refresh and reset can cancel a search in flight.
	 */
	private var searchCall: Call<List<BaseResponse>>? = null
	private var postCall: Call<BaseResponse>? = null

	/// Date List
	val weightDataList = arrayListOf<WeightDataByDate>()
	override var latestState = MeasuredDataViewModel.LatestState.NotStarted
	/**
	 * Blocks overlapping searches; it is cleared before a search is enqueued and set again in both
	 * callbacks.
	 */
	private var isReadyToLoad = true
	
	override fun refresh() {
		searchCall?.cancel()
	}
	
	/**
	 * Cancels searchCall, so a search already in flight does not append to the cleared list.
	 */
	override fun reset() {
		searchCall?.cancel()
		baseDate = Date()
		latestState = MeasuredDataViewModel.LatestState.NotStarted
		weightDataList.clear()
	}
	
	
	/**
	 * Returns true only when a weight search was enqueued; a patient request may still be sent
	 * when it returns false.
	 */
	fun update(context: Context): Boolean {
		var accessToken = ""
		
		val patientListener = PatientListener(this)
		
		DatabaseHelper.getInstance(context).run {
			val userId = this.userId
			try {
				val jwtToken = this.getAccessToken(userId)
				// Keeps only the text after the last "=". A token with no "=" is used whole.
				accessToken = jwtToken.split("=").last()
			} catch (e: DatabaseAccessTokenNullException) {
				// no token stored: the patient request is skipped
			}
		}
		
		if (accessToken.isNotEmpty()) {
			// The patient request is sent on every call, even after loading has completed, and its
			// result goes to PatientListener.
			val getUrl = "https://api.example/api/v1/patient?access_token=$accessToken"
			try {
				val header = HashMap<String, String>()
				header["UUID"] = DeviceIdProvider.getDeviceId(context)
				HttpRequestTask(context, patientListener, null, "GET", header).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUrl)
			} catch (e: java.lang.Exception) {
			}
		}
		
		
		// Completed is set only when a search returns no body, so later calls make no search until
		// reset.
		if (latestState == MeasuredDataViewModel.LatestState.Completed) {
			return false
		}
		
		DatabaseHelper.getInstance(context).run {
			val userId = this.userId
			
			try {
				val jwtToken = this.getAccessToken(userId)
				accessToken = jwtToken.split("=").last()
			} catch (e: DatabaseAccessTokenNullException) {
				accessToken = ""
			}
		}
		
		// With no stored token, the state becomes Failed and onDataCleared is called, as for a 401
		// response.
		if (accessToken.isEmpty()) {
			this.latestState = MeasuredDataViewModel.LatestState.Failed
			
			listener?.onDataLoaded()
			listener?.onDataCleared()
			
			return false
		}
		
		if (!isReadyToLoad) return false
		isReadyToLoad = false
		
		// onDataLoaded is called only when the state first changes to Loading, not on each call.
		if (latestState != MeasuredDataViewModel.LatestState.Loading) {
			this.latestState = MeasuredDataViewModel.LatestState.Loading
			
			listener?.onDataLoaded()
		}
		
		val gsonFactory = GsonConverterFactory.create()
		val retrofit = Retrofit.Builder().apply {
			baseUrl("https://api.example")
			addConverterFactory(gsonFactory)
		}.build()
		val api = retrofit.create(BloodPressureService::class.java)
		
		weightDataList.isEmpty()
		
		val untilDate = baseDate
		// Counting both ends, -89 gives 90 days: baseDate and the 89 days before it.
		val fromDate = addDays(baseDate, -89)
		
		val until = MeasuredDataViewModel.formatDate(untilDate)
		val from = MeasuredDataViewModel.formatDate(fromDate)
		
		searchCall = api.searchWeights(from, until, accessToken)
		searchCall?.enqueue(object : Callback<List<BaseResponse>> {
			override fun onResponse(
				call: Call<List<BaseResponse>>?,
				response: Response<List<BaseResponse>>?
			) {
				// Set first, so every return path below allows the next update.
				this@WeightViewModel.isReadyToLoad = true
				
				if (response?.isSuccessful != true) {
					
					this@WeightViewModel.latestState = MeasuredDataViewModel.LatestState.Failed
					listener?.onDataLoaded()
					when (response?.code()) {
						401 -> listener?.onDataCleared()
						else -> listener?.onFailed()
					}
					
					return
				}
				
				val dataList = response?.body()
				// A successful response without a body is treated as the end of the data, and
				// nothing is appended.
				if (dataList == null) {
					this@WeightViewModel.latestState = MeasuredDataViewModel.LatestState.Completed
					listener?.onDataLoaded()
					listener?.onRefreshed()
					return
				}
				
				// the response is in ascending date order, the table is filled from the base date backwards
				var dataI = dataList.size - 1
				// Each pass appends one entry, so a page adds 90 entries. With records for day -2
				// and day 0 in ascending order, dataI starts at the day 0 record and then waits at
				// the day -2 record, so day -1 gets an empty entry. A record whose date matches no
				// day in this order is never consumed, and every older day on the page then gets
				// an empty entry.
				for (day in 0 downTo -89) {
					val date = MeasuredDataViewModel.formatDate(addDays(baseDate, day))
					
					val data =
						when {
							dataI >= 0 -> dataList[dataI]
							else -> null
						}
					
					var checked = false
					if (data != null) {
						val dateStr = data.recordDate
						if (dateStr != null && date == dateStr) {
							weightDataList.add(
								WeightDataByDate(
									dateStr,
									data.recordData?.weights
								)
							)
							dataI -= 1
							checked = true
						}
					}
					if (!checked) {
						weightDataList.add(WeightDataByDate(date, arrayListOf()))
					}
				}
				
				// The next page starts on the day before the oldest day just added.
				baseDate = addDays(baseDate, -90)
				
				this@WeightViewModel.latestState = MeasuredDataViewModel.LatestState.Loaded
				listener?.onDataLoaded()
				listener?.onRefreshed()
			}
			
			override fun onFailure(call: Call<List<BaseResponse>>?, t: Throwable?) {
				this@WeightViewModel.isReadyToLoad = true
				
				this@WeightViewModel.latestState = MeasuredDataViewModel.LatestState.Failed
				
				// A cancelled call also leaves the state Failed, but it is reported with
				// onCanceled instead of onFailed.
				if (call?.isCanceled == true) {
					listener?.onDataLoaded()
					listener?.onCanceled()
				} else {
					listener?.onDataLoaded()
					listener?.onFailed()
				}
			}
		})
		
		return true
	}
	
	/**
	 * Calendar uses the default time zone, so each step is one local calendar day.
	 */
	private fun addDays(date: Date, add: Int): Date {
		val calendar = Calendar.getInstance()
		calendar.time = date
		calendar.add(Calendar.DAY_OF_MONTH, add)
		return calendar.time
	}
	
	companion object {
		
		/**
		 * The difference in milliseconds is truncated toward zero. 36 hours gives 1, the result is
		 * negative when two is before one, and it is 0 when either date is null.
		 */
		fun daysBetween(one: Date?, two: Date?): Long {
			return if (one != null && two != null) {
				val diff = two.time - one.time
				TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
			} else {
				0
			}
		}
		
		/**
		 * Parses yyyy-MM-dd as midnight UTC and returns null when ParseException is thrown.
		 */
		fun parseDate(dateStr: String): Date? {
			val date: Date? = try {
				val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
				val format = SimpleDateFormat("yyyy-MM-dd")
				format.timeZone = c.timeZone
				format.parse(dateStr)
			} catch (e: ParseException) {
				null
			}
			
			return date
		}
	}
	
	
	override fun canLoadRecent(context: Context): Boolean = update(context)
	
	/**
	 * Sets the page's newest day before loading, so the search ends at date.
	 */
	override fun canLoadOnDate(context: Context, date: Date): Boolean {
		baseDate = date
		return update(context)
	}
	
	override fun canLoadMore(): Boolean = false
	
	override fun canEnterList(context: ListAndChartActivity): Boolean = TODO("not implemented")
	
	override fun canSaveList(context: Context): Boolean = TODO("not implemented")
	
	override fun canShareList(context: Context): Boolean = false
	
	override fun canShareChart(context: ListAndChartActivity): Boolean = TODO("not implemented")
	
	override fun canSaveChart(context: ListAndChartActivity): Boolean = TODO("not implemented")
	
	override fun canShareOnDate(
		context: Context,
		selectedMonth: Date
	): Boolean = TODO("not implemented")
	
	
	override val listType: MeasuredDataListFragment.ListType =
		MeasuredDataListFragment.ListType.Weight
	
	override val latestSummaryState: MeasuredDataViewModel.LatestState
		get() = TODO("not implemented")
	
	/**
	 * Returns weightDataList itself, so callers see later appends and replacements made by the
	 * broadcast.
	 */
	override val items: ArrayList<*>
		get() = weightDataList
	
	override val summaries: List<Any>
		get() = TODO("not implemented")
	
	
	override val summaryType: MeasuredSummaryListFragment.SummaryType =
		MeasuredSummaryListFragment.SummaryType.Weight
	
	override val loadNextSummaryState: MeasuredDataViewModel.LoadNextSummaryState
		get() = MeasuredDataViewModel.LoadNextSummaryState.CannotLoad
	
	override var selectedDate: Date
		get() = TODO("not implemented")
		set(value) {
		}
	
	override val chartType: ChartFragment.ChartFragmentType
		get() = ChartFragment.ChartFragmentType.Weight
	
	var startDate: Date? = null
	var endDate: Date? = null
	
	var startWeight: Float = 0.toFloat()
	var goalWeight: Float = 0.toFloat()
	
	override val selectedData: Any?
		get() {
			val sd = startDate ?: return null
			val ed = endDate ?: return null
			// Weight change per day; a start of 70, a goal of 60 and 10 days give -1.
			val goalRate = (goalWeight - startWeight) / daysBetween(sd, ed)
			
			var goalEndIndex = -1
			var goalEndY = 0f
			
			run {
				var index = 0
				// The list is newest first, so the first day on or before endDate is the goal
				// line's last point. Two days before endDate with a rate of -1 gives 60 - 2 * -1 =
				// 62.
				for (w in weightDataList) {
					val d = parseDate(w.record_date)
					if (d != null && d <= ed) {
						goalEndIndex = index
						goalEndY = goalWeight - daysBetween(d, ed) * goalRate
						break
					}
					++index
				}
			}
			
			if (goalEndIndex < 0) return null
			
			var goalStartIndex = -1
			var goalStartY = 0f
			run {
				var index = 0
				// Walks from the newest day and stops at the first day before startDate, so the
				// index ends at the oldest day on or after startDate. daysBetween(d, sd) is
				// negative there: 3 days after the start gives 70 - (-3 * -1) = 67.
				for (w in weightDataList) {
					val d = parseDate(w.record_date)
					if (d != null) {
						if (d < sd) break
						goalStartIndex = index
						goalStartY = startWeight - daysBetween(d, sd) * goalRate
					}
					++index
				}
			}
			
			if (goalStartIndex < 0) return null
			
			return ChartView.GoalDef(
				goalEndIndex,
				goalEndY,
				goalStartIndex,
				goalStartY
			)
		}
	
	
	/**
	 * Finds the first entry whose date equals the broadcast recordDate and replaces it in place,
	 * keeping the list order. An unmatched date adds no entry. inputListener is notified in every
	 * case once context is present.
	 */
	private val bloodPressureReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent) {
			context ?: return
			
			val json = intent.getStringExtra("BLOOD_PRESSURE_RESPONSE")
			
			// If the extra is missing, fromJson returns null, no entry matches and nothing is
			// replaced.
			val data = Gson().fromJson(json, BaseResponse::class.java)
			
			// replace the entry of the posted day
			var targetI = -1
			var index = 0
			val iTable = this@WeightViewModel.weightDataList.iterator()
			while (iTable.hasNext()) {
				val d = iTable.next()
				if (d.record_date == data?.recordDate) {
					targetI = index
					break
				}
				index++
			}
			
			if (targetI >= 0) {
				if (data != null) {
					data.recordDate?.let {
						this@WeightViewModel.weightDataList.removeAt(targetI)
						this@WeightViewModel.weightDataList.add(
							targetI,
							WeightDataByDate(
								it,
								data.recordData?.weights
							)
						)
					}
				}
			}
			
			inputListener?.onInputStarted()
		}
	}
	
	/**
	 * Must be paired with stopLoading; LocalBroadcastManager keeps one instance per application,
	 * so any context of the app unregisters the same receiver.
	 */
	override fun startLoading(context: Context) {
		val filter = IntentFilter()
		filter.addAction("BLOOD_PRESSURE_POSTED")
		LocalBroadcastManager.getInstance(context).registerReceiver(bloodPressureReceiver, filter)
	}
	
	override fun stopLoading(context: Context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(bloodPressureReceiver)
	}
}
