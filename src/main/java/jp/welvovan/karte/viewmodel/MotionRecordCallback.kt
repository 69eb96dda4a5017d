/*
 * A Retrofit callback that replaces the matching day in MotionViewModel's items with merged data
 * and tells the screen. onInputStarted fires first on every outcome.
 */
package jp.welvovan.karte.viewmodel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answer of a day posted from InputMotionActivity (POST /api/v2/patient/activities): the stored
 * day replaces that day's row, and the list and chart are redrawn.
 */
class MotionRecordCallback(private val viewModel: MotionViewModel) : Callback<MotionViewModel.BaseResponse?> {

    override fun onResponse(call: Call<MotionViewModel.BaseResponse?>, response: Response<MotionViewModel.BaseResponse?>) {
        viewModel.inputListener?.onInputStarted()
        val day = response.body()
        when {
            response.isSuccessful && day?.recordDate != null -> {
                // Every item is cast to MotionItems, so the list must hold only that type. The
                // first row with the same record_date is the one taken.
                val index = viewModel.items.indexOfFirst { (it as MotionViewModel.MotionItems).item.record_date == day.recordDate }
                // A day that is not in the loaded list is ignored, but onRefreshed still fires.
                if (index >= 0) {
                    // The rebuilt row replaces the old one in place, so the list keeps its order.
                    viewModel.items[index] = MotionViewModel.MotionItems(MotionViewModel.MotionDataByDate(
                        day.recordDate!!, MotionViewModel.mergeMotionData(viewModel, day)))
                }
                viewModel.listener?.onRefreshed()
            }
            // 401: the session is gone, which the screen answers with its logout prompt
            response.code() == 401 -> viewModel.inputListener?.onInputSaved()
            else -> viewModel.inputListener?.onFailed()
        }
    }

    override fun onFailure(call: Call<MotionViewModel.BaseResponse?>, t: Throwable) {
        // A transport failure gets the same two calls as an error status.
        viewModel.inputListener?.onInputStarted()
        viewModel.inputListener?.onFailed()
    }
}
