/*
 * Two Retrofit callbacks for CooperatesHistoryViewModel. One appends a page of sharing history and
 * moves the paging state; the other reports whether a day has any lab records. Both answer through
 * the view model's listeners and keep cancelled calls apart from failures.
 */
package jp.welvovan.karte.viewmodel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One page of the sharing history: its records join the list, the next page is asked for while
 * the server has more, and the listener hears how it went.
 */
class CooperatesHistoryResponseCallback(
    private val viewModel: CooperatesHistoryViewModel
) : Callback<CooperatesHistoryViewModel.BaseResponse> {

    override fun onResponse(call: Call<CooperatesHistoryViewModel.BaseResponse>, response: Response<CooperatesHistoryViewModel.BaseResponse>) {
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            failed()
            return
        }
        // Records are appended, so the list grows page by page. A page with no data adds nothing
        // but still advances page.
        body.getResponseData()?.let { viewModel.cooperatesList.addAll(it) }
        val page = body.getPageInfo()
        // Example: offset 20, count 20 and total 45 give 40 < 45, so there is more. A missing page
        // info ends paging.
        viewModel.hasMore = page != null && page.offset + page.count < page.total
        // page only moves on success. failed() leaves it unchanged, so the next request uses the
        // same number.
        viewModel.page++
        viewModel.latestState = if (viewModel.hasMore) CooperatesHistoryViewModel.LatestState.Loaded else CooperatesHistoryViewModel.LatestState.Completed
        viewModel.listener?.onLoaded()
        viewModel.listener?.onCompleted()
    }

    override fun onFailure(call: Call<CooperatesHistoryViewModel.BaseResponse>, t: Throwable) {
        if (call.isCanceled) {
            viewModel.listener?.onCanceled()
        } else {
            failed()
        }
    }

    /** A failed page can be asked for again (the retry button). */
    private fun failed() {
        // Forced true whatever the last page info said, so loading is not closed off after a
        // failure.
        viewModel.hasMore = true
        viewModel.latestState = CooperatesHistoryViewModel.LatestState.Failed
        viewModel.listener?.onLoaded()
        viewModel.listener?.onFailed()
    }
}

/** The lab results of one shared day: the listener hears whether there are any. */
class CooperatesSpecimenResponseCallback(
    private val viewModel: CooperatesHistoryViewModel,
    private val date: String,
    private val patientId: Int
) : Callback<CooperatesHistoryViewModel.SpecimenResponse> {

    override fun onResponse(call: Call<CooperatesHistoryViewModel.SpecimenResponse>, response: Response<CooperatesHistoryViewModel.SpecimenResponse>) {
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            viewModel.specimenListener?.onFailed()
            return
        }
        // A null or an empty data list both count as no records. date and patientId are passed
        // back unchanged with the answer.
        viewModel.specimenListener?.onRecordsLoaded(date, !body.getResponseData().isNullOrEmpty(), patientId)
    }

    override fun onFailure(call: Call<CooperatesHistoryViewModel.SpecimenResponse>, t: Throwable) {
        if (call.isCanceled) viewModel.specimenListener?.onCanceled() else viewModel.specimenListener?.onFailed()
    }
}
