/*
 * Forwards tracking calls to the injected TrackerUseCase. Banner events and activity starts pass
 * straight through. The numeric user ID is turned into a SHA-1 string inside a coroutine, and only
 * that string is passed to setUserId.
 */
package jp.welvovan.karte.presentation.ui.home

import android.app.Activity
import androidx.lifecycle.viewModelScope
import util.Logger
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.home.HomeUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.utils.HashUtils
import kotlinx.coroutines.launch

/**
 * HomeViewModel 基本情報
 */
class HomeViewModel @Inject constructor(
    val tracker: TrackerUseCase,
    val homeUseCase: HomeUseCase,
) : BaseViewModel(), TrackerContract.ViewModel {

    fun trackTopBannerEvent(eventName: String, eventKey: String, eventValue: String) {
        tracker.sendCustomEvent(eventName, eventKey, eventValue)
    }

    fun startTracking(activity: Activity, type: Any) {
        tracker.onActivityStarted(activity, type)
    }

    /** ユーザIDをトラッカーに送信. */
    fun setUserIdForTracker(welvovanUserId: Int) {
        // Runs in viewModelScope, so the work ends with the ViewModel. Any Throwable from hashing
        // or from setUserId is logged and swallowed, so a failure here never reaches the caller.
        viewModelScope.launch {
            try {
                // 匿名化されたユーザID.（welbyユーザIDのSHA-1）
                val anonymousId = HashUtils.getSHA1String(welvovanUserId.toString())
                Logger.debug("### welvovanUserId:[$welvovanUserId] → SHA-1 Str:[$anonymousId] ###")
                tracker.setUserId(anonymousId)
            } catch (e: Throwable) {
                Logger.error(e)
            }
        }
    }
}
