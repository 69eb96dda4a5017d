/*
 * A Retrofit callback for PointRefViewModel's paging. canLoad is reopened first on every outcome;
 * then a page's points are appended, and the running count decides whether more pages remain.
 */
package jp.welvovan.karte.viewmodel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Takes a page of the point history into [viewModel] and tells its listener. */
internal class PointRefCallback(private val viewModel: PointRefViewModel) : Callback<PointRefViewModel.BaseResponse> {

    override fun onResponse(call: Call<PointRefViewModel.BaseResponse>, response: Response<PointRefViewModel.BaseResponse>) {
        viewModel.canLoad = true
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            viewModel.latestState = PointRefViewModel.LatestState.Failed
            viewModel.listener?.onCompleted()
            viewModel.listener?.onFailed()
            return
        }
        body.getResponseData()?.let { viewModel.points.addAll(it) }
        viewModel.page += 1
        val page = body.pageInfo
        // The last page is reached when the server has no more entries than those listed.
        viewModel.latestState = if (page == null || viewModel.points.size >= page.total) {
            PointRefViewModel.LatestState.Completed
        } else {
            PointRefViewModel.LatestState.Loaded
        }
        // Here onCompleted comes before onLoaded on success, and before onFailed on failure.
        viewModel.listener?.onCompleted()
        viewModel.listener?.onLoaded()
    }

    override fun onFailure(call: Call<PointRefViewModel.BaseResponse>, t: Throwable) {
        viewModel.canLoad = true
        // A cancellation leaves latestState as it was.
        if (call.isCanceled) {
            viewModel.listener?.onCanceled()
        } else {
            viewModel.latestState = PointRefViewModel.LatestState.Failed
            viewModel.listener?.onCompleted()
            viewModel.listener?.onFailed()
        }
    }
}
