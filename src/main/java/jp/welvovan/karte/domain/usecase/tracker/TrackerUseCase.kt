/*
 * Defines analytics reporting for a user id, screen starts, named events, bundle events and
 * category-action-label events. Implementers supply only the five abstract methods. Every other
 * member is a default that passes its arguments unchanged to one of them, so all screen aliases
 * end in onActivityStarted and all single-name aliases end in sendEvent.
 */
package jp.welvovan.karte.domain.usecase.tracker

import android.app.Activity
import android.os.Bundle

interface TrackerUseCase {
    fun setUserId(userId: String)
    fun onActivityStarted(activity: Activity, name: Any)
    fun sendEvent(name: Any)
    fun sendBundleEvent(bundle: Bundle, name: String)
    fun sendCustomEvent(category: String, action: String, label: String)

    // Other names the screens use for the same two reports
    fun trackScreen(activity: Activity, name: Any) = onActivityStarted(activity, name)
    fun sendScreenView(activity: Activity, name: Any) = onActivityStarted(activity, name)
    fun sendScreenEvent(activity: Activity, name: Any) = onActivityStarted(activity, name)
    fun track(activity: Activity, name: Any) = onActivityStarted(activity, name)
    fun sendScreen(activity: Activity, name: Any) = onActivityStarted(activity, name)
    /**
     * The invoke operators let an instance be called like a function, as tracker(activity, name)
     * or tracker(name).
     */
    operator fun invoke(activity: Activity, name: Any) = onActivityStarted(activity, name)
    fun track(name: Any) = sendEvent(name)
    fun trackEvent(name: Any) = sendEvent(name)
    operator fun invoke(name: Any) = sendEvent(name)
    fun logEvent(category: String, action: String, label: String) = sendCustomEvent(category, action, label)
    /**
     * logEvent has three overloads, and Kotlin picks the target from the argument count and types.
     */
    fun logEvent(name: Any) = sendEvent(name)
    fun logEvent(bundle: Bundle, name: String) = sendBundleEvent(bundle, name)
}
