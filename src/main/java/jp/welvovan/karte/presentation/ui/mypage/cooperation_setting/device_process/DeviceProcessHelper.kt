/*
 * Shared steps for the device link rows of the cooperation settings. connect builds the portal
 * link URL with the user's access token and opens it in ConnectDeviceActivity.
 * startOrConfirmRelease chooses, by the row's status, between opening that page and asking before
 * the link is released. For Fitbit, the release response is then turned into view model state:
 * fitbitStatus, duplicateEvent or errorMessage.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.device_process

import android.app.Activity
import android.content.Context
import android.content.Intent
import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.models.devices.DeviceServiceCode
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.CooperationSettingViewModel
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.connect_device.ConnectDeviceActivity
import retrofit2.Response
import util.CmnDialogHelper

/** Fitbit's row: an unlinked service opens its link page, a linked one asks before its link is released. */
object DeviceProcessHelper {

    /** Opens the service's link page of the web portal in ConnectDeviceActivity. */
    fun connect(context: Context, serviceCode: String) {
        val db = DatabaseHelper.getInstance(context)
        // The URL resource is filled with the service code and the current user's stored access
        // token.
        val url = context.getString(R.string.cooperation_connect_url, serviceCode, db.getAccessTokenString(db.userId))
        context.startActivity(Intent(context, ConnectDeviceActivity::class.java).putExtra("URL_KEY", url))
    }

    /** The row of [serviceCode] is linked: the release is asked with [callback]; else its link page opens. */
    fun startOrConfirmRelease(activity: Activity, viewModel: CooperationSettingViewModel, serviceCode: String,
                              nameId: Int, callback: (Boolean, Boolean, Boolean) -> Unit) {
        // If the service is missing from the list, or the list itself is null, nothing happens.
        val model = viewModel.cooperationModels.value?.firstOrNull { it.serviceCode == serviceCode } ?: return
        // Only status 0 opens the link page; any other value leads to the release question.
        if (model.status == 0) {
            connect(activity, serviceCode)
        } else {
            val message = activity.getString(R.string.cooperation_release_confirm, activity.getString(nameId))
            // The release itself is left to callback, which receives the dialog's answers.
            CmnDialogHelper.showDialog(activity, message, R.string.cmn_common_ok, R.string.cmn_common_cancel, callback)
        }
    }

    fun startCooperation(activity: Activity, viewModel: CooperationSettingViewModel) {
        val list = viewModel.cooperationModels.value ?: return
        // The Fitbit row's index is passed to the callback. It is -1 when no Fitbit row exists,
        // but in that case startOrConfirmRelease returns before any dialog is shown.
        val index = list.indexOfFirst { it.serviceCode == DeviceServiceCode.FITBIT.serviceCode }
        startOrConfirmRelease(activity, viewModel, DeviceServiceCode.FITBIT.serviceCode, R.string.cooperation_name_fbt,
            FitbitProcessCallback(viewModel, list as java.util.List<jp.welvovan.karte.models.devices.CooperationModel>, index, activity))
    }

    /** [status] is the row's current one: 0 opens the link page, else the link is released. */
    fun updateCooperation(context: Context, status: Int, viewModel: CooperationSettingViewModel) {
        // Unlike startOrConfirmRelease, this releases the link without asking first.
        if (status == 0) connect(context, DeviceServiceCode.FITBIT.serviceCode) else viewModel.disconnectFitbit()
    }

    /** The answer of a released Fitbit link: the row takes the status asked for, or the error is shown. */
    fun handleResponse(activity: Activity, response: Response<Any>, viewModel: CooperationSettingViewModel) {
        when {
            // On success, the row takes temporaryStatus, the status that was asked for, or 0 when
            // that value is null.
            response.isSuccessful -> viewModel.fitbitStatus.value = viewModel.temporaryStatus.value ?: 0
            // A 401 is reported as duplicateEvent instead of as an error message.
            response.code() == 401 -> viewModel.duplicateEvent.value = true
            else -> viewModel.errorMessage.value =
                AlertMessageModel(null, activity.getString(R.string.message_internal_server_error), false)
        }
    }
}
