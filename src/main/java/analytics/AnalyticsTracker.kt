/*
 * A single instance, created when the companion loads and returned by getInstance, sends every
 * message both to Logger.info and to the Crashlytics custom log.
 */
package analytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import util.Logger

/**
 * The app's event log: each line (a label with date and version) goes to the debug log and to the
 * crash report's custom log, so a later report shows what the session did before it.
 */
class AnalyticsTracker private constructor() {

    fun log(message: String) {
        Logger.info(message)
        FirebaseCrashlytics.getInstance().log(message)
    }

    companion object {
        private val instance = AnalyticsTracker()

        @JvmStatic
        fun getInstance(): AnalyticsTracker = instance
    }
}
