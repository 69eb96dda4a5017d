/*
 * Forwards analytics calls to the FirebaseAnalytics instance for the given context. Events without
 * parameters pass null for the bundle. logScreenView builds the standard screen_view event from a
 * screen name and a screen class.
 */
package jp.welvovan.karte.infra.repository.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsRepositoryImpl(context: Context) : FirebaseAnalyticsRepository {

    private val analytics = FirebaseAnalytics.getInstance(context)

    override fun logEvent(eventName: String) {
        analytics.logEvent(eventName, null)
    }

    override fun logEventWithParams(params: Bundle, eventName: String) {
        analytics.logEvent(eventName, params)
    }

    override fun setUserId(userId: String) {
        analytics.setUserId(userId)
    }

    override fun logScreenView(activity: Activity, screenName: String, screenClass: String) {
        val params = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
        }
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }
}
