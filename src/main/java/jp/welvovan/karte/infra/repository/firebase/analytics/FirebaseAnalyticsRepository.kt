/*
 * Declares the analytics calls. Event parameters are passed in an Android Bundle, and screen views
 * need the current Activity.
 */
package jp.welvovan.karte.infra.repository.firebase.analytics

import android.app.Activity
import android.os.Bundle

interface FirebaseAnalyticsRepository {
    fun logEvent(eventName: String)
    fun logEventWithParams(params: Bundle, eventName: String)
    fun logScreenView(activity: Activity, screenName: String, screenClass: String)
    fun setUserId(userId: String)
}
