/*
 * A Retrofit callback that loads the agreement list of a CooperatesSettingsViewModel and reports
 * the outcome to its listener. An error status or an empty body is routed into onFailure, so both
 * kinds of failure share one path.
 */
package jp.welvovan.karte.viewmodel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The user's agreements: they replace the list, and the listener hears how the call went. */
class AgreementsCallback(
    private val viewModel: CooperatesSettingsViewModel
) : Callback<Array<CooperatesSettingsViewModel.Agreement>> {

    override fun onResponse(call: Call<Array<CooperatesSettingsViewModel.Agreement>>, response: Response<Array<CooperatesSettingsViewModel.Agreement>>) {
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            // Routed through onFailure, so shouldLoad, the state and the listener calls are the
            // same as for a transport error.
            onFailure(call, IllegalStateException("HTTP ${response.code()}"))
            return
        }
        // The list is replaced rather than appended, so loading again never duplicates entries.
        viewModel.agreements.clear()
        viewModel.agreements.addAll(body)
        viewModel.latestState = CooperatesSettingsViewModel.LatestState.Completed
        viewModel.listener?.onLoaded()
        viewModel.listener?.onCompleted()
    }

    override fun onFailure(call: Call<Array<CooperatesSettingsViewModel.Agreement>>, t: Throwable) {
        // Set on every failure, cancellation included, while success leaves it unchanged.
        viewModel.shouldLoad = true
        if (call.isCanceled) {
            viewModel.listener?.onCanceled()
            return
        }
        viewModel.latestState = CooperatesSettingsViewModel.LatestState.Failed
        viewModel.listener?.onLoaded()
        viewModel.listener?.onFailed()
    }
}
