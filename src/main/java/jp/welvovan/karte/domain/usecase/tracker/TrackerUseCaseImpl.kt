/*
 * Forwards analytics calls to the Firebase Analytics repository. It accepts either the app's
 * screen and event enum types or any other value, whose toString becomes the name. sendEvent
 * relies on sendCustomEvent to turn a key/value pair into a one-entry Bundle.
 */
package jp.welvovan.karte.domain.usecase.tracker

import android.app.Activity
import android.os.Bundle
import javax.inject.Inject
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.infra.repository.firebase.analytics.FirebaseAnalyticsRepository

class TrackerUseCaseImpl @Inject constructor(
    private val firebaseAnalyticsRepository: FirebaseAnalyticsRepository
) : TrackerUseCase {
    override fun setUserId(userId: String) = firebaseAnalyticsRepository.setUserId(userId)

    // name is a FirebaseAnalyticsScreenType, or else the screen name itself.
    override fun onActivityStarted(activity: Activity, name: Any) {
        if (name is FirebaseAnalyticsScreenType) {
            firebaseAnalyticsRepository.logScreenView(activity, name.screenName, name.screenClass)
        } else {
            // Example: the plain string "Top" is logged with "Top" as the screen name and the
            // activity's simple class name as the screen class.
            firebaseAnalyticsRepository.logScreenView(activity, name.toString(), activity.javaClass.simpleName)
        }
    }

    // name is a FirebaseAnalyticsEventType (sent with its key/value pair when it has one), or else
    // the event name itself.
    override fun sendEvent(name: Any) {
        if (name is FirebaseAnalyticsEventType) {
            // An empty key means there are no parameters, so only the event name is logged.
            if (name.eventKey.isEmpty()) firebaseAnalyticsRepository.logEvent(name.eventName)
            else sendCustomEvent(name.eventName, name.eventKey, name.eventValue)
        } else {
            firebaseAnalyticsRepository.logEvent(name.toString())
        }
    }

    override fun sendBundleEvent(bundle: Bundle, name: String) = firebaseAnalyticsRepository.logEventWithParams(bundle, name)

    /**
     * Example: category "tap", action "button" and label "ok" log the event "tap" with button=ok.
     */
    override fun sendCustomEvent(category: String, action: String, label: String) =
        firebaseAnalyticsRepository.logEventWithParams(Bundle().apply { putString(action, label) }, category)
}
