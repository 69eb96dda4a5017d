/*
 * Runs a shared startup check for screen view models. When online, it first fetches version info
 * and may send the user to the store screen. It then reads the stored access token and, if still
 * online, fetches the patient to decide what to publish. Results reach the screen only through
 * fields inherited from BaseViewModel, all set inside the viewModelScope coroutine. onCreate
 * raises the loading flag before starting the check, and logout logs an analytics entry, clears
 * stored data and hands off to LogoutHelper.
 */
package jp.welvovan.karte.presentation.ui.base

import android.content.Context
import android.content.Intent

import androidx.lifecycle.viewModelScope

import jp.welvovan.karte.utils.NetworkUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.ui.activity.GoPlayStoreActivity

import kotlinx.coroutines.launch

import util.ClearDataHelper
import util.DeviceIdProvider
import util.Logger
import util.LogoutHelper

import status.AppStatus

import analytics.AnalyticsTracker

import jp.welvovan.karte.db.DatabaseHelper

abstract class BaseCheckViewModel(private val context: Context, val baseUseCase: BaseUseCase): BaseViewModel() {

    fun appCheck(isAppFinish: Boolean) {
        // The whole check is one coroutine, and each return@launch ends it before any later step
        // runs.
        viewModelScope.launch {
            // ネットワークチェック
            if (NetworkUtils.isNetworkConnect(context)) {
                // アプリバージョン確認
                val versionInfo = apiCall {
                        baseUseCase.getVersion()
                    }
                // Only a Success with a non-null value can lead to the update path, so a failed or
                // empty version call falls through to the token check.
                when (versionInfo) {
                    is Resource.Success -> versionInfo.value?.let { successData ->
                        Logger.log("### バージョン情報:[$successData] ###")
                        Logger.debug("### currentVersionName:[2.11.1] ###")
                        // A missing apiLowerVersion is passed as 21, and a missing requiredVersion
                        // is passed as an empty string.
                        if (DeviceIdProvider.isUpdateRequired(successData.android.apiLowerVersion?.toInt() ?: 21, successData.android.requiredVersion ?: "")) {
                            Logger.log("### GoPlayStoreActivity.isOpenActivity:[${GoPlayStoreActivity.isShowing}] ###")
                            // If the store screen is already showing, no second intent is sent and
                            // execution continues on to the token check.
                            if (!GoPlayStoreActivity.isShowing) {
                                // プレイストアに飛ばす
                                val intent = Intent(context, GoPlayStoreActivity::class.java).apply {
                                    putExtra("key_store_url", successData.android.updateUrl)
                                    putExtra("key_update_message", successData.android.updateMessage)
                                }
                                intentEvent.value = intent
                                // Stops here so the token and patient steps do not run while the
                                // update screen opens.
                                return@launch
                            }
                        }
                    }
                    else -> {}
                }
            }
            // DBからアクセストークン取得
            val db = DatabaseHelper.getInstance(context)
            // The token is looked up by the user id stored in the same database; if none exists,
            // an empty toast message is set and the check ends.
            val token = try {
                db.getAccessTokenString(db.userId)
            } catch (e: DatabaseAccessTokenNullException) {
                Logger.debug("### アクセストークンが存在しない ###")
                toastMessage.value = ""
                return@launch
            }
            // ネットワークチェック
            if (NetworkUtils.isNetworkConnect(context)) {
                val result = apiCall { baseUseCase.getPatient() }
                when (result) {
                    is Resource.Success -> {
                        // 成功時はアクセストークンを通知
                        toastMessage.value = token
                    }
                    is Resource.Failure -> {
                        // A Failure raises duplicateEvent, while any other non-success state shows
                        // an alert whose isFinish follows the caller's flag.
                        duplicateEvent.value = true
                    }
                    else -> {
                        errorMessage.value = (AlertMessageModel(title = null, message = context.getString(2131820896),
                            isFinish = isAppFinish))
                    }
                }
            } else {
                errorMessage.value = (AlertMessageModel(title = null, message = context.getString(R.string.error_network_msg2),
                    isFinish = isAppFinish))
            }
        }
    }

    /**
     * 共通OnCreate
     */
    fun onCreate(){
        // Passes false, so alerts raised by the check do not ask to finish the screen.
        loadingEvent.value = true
        appCheck(false)
    }

    /**
     * ログアウト
     */
    fun logout() {
        val db = DatabaseHelper.getInstance(context)
        val map = HashMap<String, String>()
        map["label"] = "logoutExecuted"
        // Only the day is recorded, formatted in the device's default locale and time zone.
        map["date"] = SimpleDateFormat("yyyy-MM-dd").format(Date())
        map["versionName"] = "2.11.1"
        map["versionCode"] = 120.toString()
        // The entry is the map's toString form, such as {label=logoutExecuted, ...}, and HashMap
        // does not fix the key order.
        AnalyticsTracker.getInstance().log(map.toString())
        // プリファレンスデータとDBをクリア
        if (db.hasUser()) {
            // プリファレンスデータをクリア
            ClearDataHelper.clear(context)
        }
        // DBをクリア
        db.deleteUser(db.userId)
        // 端末内のデータクリアと画面の遷移
        LogoutHelper.execute(context)
        AppStatus.set(false)
    }

}
