package jp.welvovan.karte.domain.usecase.tracker

import android.app.Activity
import android.os.Bundle

interface TrackerUseCase {
    fun setUserId(userId: String)
    fun onActivityStarted(activity: Activity, name: Any)
    fun sendEvent(name: Any)
    fun sendBundleEvent(bundle: Bundle, name: String)
    fun sendCustomEvent(category: String, action: String, label: String)
}
