/*
 * A Retrofit callback for the patient goal. On success it resets MotionViewModel's list and paging
 * state and moves currentDate before the reload; on any failure it marks the state Failed.
 * canRequest is reopened first on every path, so a new request can be made whatever the outcome.
 */
package jp.welvovan.karte.viewmodel

import android.content.Context
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answer of MotionViewModel's goal request (GET /api/v2/patient): keeps the patient's step goal,
 * then loads the list afresh ending [days] days after the view model's currentDate.
 */
class GoalCallback(
    private val viewModel: MotionViewModel,
    private val days: Int,
    private val context: Context
) : Callback<MotionViewModel.GoalResponse?> {

    override fun onResponse(call: Call<MotionViewModel.GoalResponse?>, response: Response<MotionViewModel.GoalResponse?>) {
        viewModel.canRequest = true
        if (!response.isSuccessful) {
            viewModel.latestState = MeasuredDataViewModel.LatestState.Failed
            viewModel.listener?.onDataLoaded()
            // 401: the session is gone, which the screen answers with its logout prompt
            if (response.code() == 401) viewModel.listener?.onDataCleared() else viewModel.listener?.onFailed()
            return
        }
        // A missing body or nested field leaves goal null rather than counting as a failure.
        viewModel.goal = response.body()?.target?.walking?.stepCount
        // items, reachedLimit and latestState are reset before currentDate moves, so whatever
        // canShareList loads starts from an empty list at the new date.
        viewModel.items.clear()
        viewModel.reachedLimit = false
        viewModel.latestState = MeasuredDataViewModel.LatestState.NotStarted
        viewModel.currentDate = viewModel.addDays(viewModel.currentDate, days)
        viewModel.canShareList(context)
    }

    override fun onFailure(call: Call<MotionViewModel.GoalResponse?>, t: Throwable) {
        viewModel.canRequest = true
        viewModel.latestState = MeasuredDataViewModel.LatestState.Failed
        // onDataLoaded always comes before onCanceled or onFailed, the same order as in
        // onResponse.
        viewModel.listener?.onDataLoaded()
        if (call.isCanceled) viewModel.listener?.onCanceled() else viewModel.listener?.onFailed()
    }
}
