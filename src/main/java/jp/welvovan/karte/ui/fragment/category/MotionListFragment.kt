/*
 * Lists motion records from the hosting MotionActivity's dataList and lets the user edit one. A
 * row tap passes the row's values to InputMotionActivity under request code 101. When that
 * activity returns, onActivityResult reads the values back and shows the host's progress dialog.
 * If today's row is at the top of the list, it flags the adapter to refresh. It then builds a
 * Retrofit client carrying the stored access token and posts the record asynchronously through the
 * view model.
 */
package jp.welvovan.karte.ui.fragment.category

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import adapter.MotionItemAdapter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.ui.activity.category.InputMotionActivity
import jp.welvovan.karte.ui.activity.category.ListAndChartActivity
import jp.welvovan.karte.ui.activity.category.MotionActivity
import jp.welvovan.karte.network.AccessTokenInterceptor
import jp.welvovan.karte.viewmodel.MotionRecordCallback
import jp.welvovan.karte.viewmodel.MotionViewModel

import util.Logger

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import jp.welvovan.karte.db.DatabaseHelper

class MotionListFragment : MeasuredDataListFragment() {

    companion object {
        const val initialCode = 0
    }

    /**
     * Lets the adapter report taps on its recent-7-days graph without knowing about the pager.
     */
    interface Recent7daysGraphClickListener {
        fun onGraphClick()
    }

    override fun createAdapter(): MeasuredDataItemAdapter {
        // With as?, a host that is not a MotionActivity makes the graph tap do nothing.
        val listener = object : Recent7daysGraphClickListener {
            override fun onGraphClick() {
                (activity as? MotionActivity)?.binding?.listAndChartViewpager?.currentItem = ListAndChartActivity.SelectedPage.Chart.value
            }
        }
        // The adapter receives the activity's dataList itself, so changes to that list appear
        // after notifyDataSetChanged.
        return MotionItemAdapter(requireActivity(), (activity as MotionActivity).dataList, listener)
    }

    override val clickListener: MeasuredDataItemAdapterClickListener? = object : MeasuredDataItemAdapterClickListener {
        override fun onItemClick(position: Int, tag: String) {
            // An out-of-range position returns without launching anything, and a row that is not a
            // MotionItems throws ClassCastException.
            val items = ((activity as ListAndChartActivity).dataList.getOrNull(position) ?: return) as MotionViewModel.MotionItems

            val itemRecordDate = items.item.record_date
            val itemRecordData = items.item.record_data

            val intent = Intent(requireContext(), InputMotionActivity::class.java).apply {
                putExtra("key_date", itemRecordDate)
                // Each value is added only when present, so the editor can test for it with
                // containsKey; numbers are converted to the types read back in onActivityResult.
                itemRecordData?.id?.also { putExtra("key_id", it.toLong())  }
                itemRecordData?.step_count?.also { putExtra("key_step", it.toInt()) }
                itemRecordData?.distance?.also { putExtra("key_distance", it.toFloat()) }
                itemRecordData?.calories?.also { putExtra("key_calorie", it.toFloat()) }
                itemRecordData?.walking_time?.also { putExtra("key_medium_walking_time", it.toInt()) }
                // True when the date already has a stored record, false for a date with no data
                // yet.
                putExtra("key_motion_already_edited", itemRecordData != null)
            }

            // 101 must match the requestCode check in onActivityResult.
            startActivityForResult(intent, 101)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The !! on binding throws if it is null at this point.
        binding!!.progressView.visibility = View.GONE
        binding!!.emptyView.visibility = View.GONE
        binding!!.linkMeasureCard.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not examined, so any result for 101 that carries extras leads to a post.
        if (requestCode == 101 && data != null) {
            val dataBundle: Bundle? = data.extras
            if (dataBundle != null) {
                // A missing date becomes an empty string and is still sent.
                val recordDate = dataBundle.getString("key_date", "")
                var itemStep: Int? = null
                // containsKey keeps an absent value null, where getInt alone would return 0 and
                // post a false zero.
                if (dataBundle.containsKey("key_step")) {
                    itemStep = dataBundle.getInt("key_step")
                }
                var itemDistance: Float? = null
                if (dataBundle.containsKey("key_distance")) {
                    itemDistance = dataBundle.getFloat("key_distance")
                }
                var itemCalorie: Float? = null
                if (dataBundle.containsKey("key_calorie")) {
                    itemCalorie = dataBundle.getFloat("key_calorie")
                }
                var itemMediumWalkingTime: Int? = null
                if (dataBundle.containsKey("key_medium_walking_time")) {
                    itemMediumWalkingTime = dataBundle.getInt("key_medium_walking_time")
                }

                (activity as ListAndChartActivity).showProgressDialog()

                (activity as? MotionActivity)?.let { val activity = it
                    val dataList: List<*> = activity.dataList
                    if (dataList.isNotEmpty()) {
                        val items = dataList[0] as MotionViewModel.MotionItems
                        val layoutManager = binding!!.recyclerView.layoutManager as LinearLayoutManager
                        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                        // The refresh flag is set only when the list is scrolled to the top and
                        // its first row's record_date equals today formatted as yyyy-MM-dd in the
                        // default locale.
                        if (layoutManager.findFirstVisibleItemPosition() == 0 && TextUtils.equals(items.item.record_date, today)) {
                            (binding!!.recyclerView.adapter as? MotionItemAdapter)?.needsRefresh = true
                        }
                    }
                }

                (activity as ListAndChartActivity).viewModel.let { val viewModel = it as MotionViewModel
                    val context = requireActivity()
                    Logger.log("### recordDate:[$recordDate] stepCount:[$itemStep] walkingTime:[$itemMediumWalkingTime] ###")
                    val helper = DatabaseHelper.getInstance(context)
                    val userId = helper.userId
                    var accessToken = ""
                    try {
                        // Keeps the text after the last '=': "token=abc" gives "abc", and a string
                        // without '=' is kept whole.
                        accessToken = helper.getAccessToken(userId).split("=").last()
                    } catch (e: DatabaseAccessTokenNullException) {
                        // No stored token: the empty token is reported as a failure below
                    }

                    // With no token, failure is reported through inputListener and no request is
                    // made.
                    if (accessToken.isEmpty()) {
                        viewModel.inputListener?.onFailed()
                    } else {
                        // A new client and call are built for each result, and the call is stored
                        // on the view model before being enqueued.
                        viewModel.postCall = run {
                            val okHttpBuilder = OkHttpClient().newBuilder()
                                .apply {
                                    // The token is added to requests by AccessTokenInterceptor,
                                    // and HttpLoggingInterceptor at Level.NONE logs nothing.
                                    addInterceptor(AccessTokenInterceptor(accessToken))
                                    val loggingInterceptor = HttpLoggingInterceptor()
                                        .apply { level = HttpLoggingInterceptor.Level.NONE }
                                    addInterceptor(loggingInterceptor)
                                }
                            Retrofit.Builder()
                                .run {
                                    client(okHttpBuilder.build())
                                    baseUrl("https://service.example")
                                    addConverterFactory(GsonConverterFactory.create())
                                    build()
                                }
                        }
                            .run {
                                val service = create(MotionViewModel.MotionService::class.java)
                                // Sends two entries: "0" with steps, distance and calories, and
                                // "M" with walking time only; values the editor omitted go as
                                // null.
                                val bodyPostConverter = listOf(
                                    MotionViewModel.MotionData("0", null, itemStep, itemDistance, itemCalorie, null),
                                    MotionViewModel.MotionData("M", itemMediumWalkingTime, null, null, null, null))
                                val postData = MotionViewModel.MotionRecordDataPost(
                                    bodyPostConverter)
                                service.postActivities(MotionViewModel.MotionDataPost(false, recordDate, postData))
                            }
                        // enqueue runs the request off the UI thread and passes the response to
                        // MotionRecordCallback, which holds the view model.
                        viewModel.postCall?.enqueue(MotionRecordCallback(viewModel))
                    }
                }
            }
        }
    }
}
