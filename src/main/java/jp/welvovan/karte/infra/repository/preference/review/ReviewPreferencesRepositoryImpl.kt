package jp.welvovan.karte.infra.repository.preference.review

import android.content.Context

/** The app's launch count and whether the review request has been shown, in their own preferences file. */
class ReviewPreferencesRepositoryImpl(context: Context) : ReviewPreferencesRepository {

    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun incrementLaunchCount() {
        preferences.edit().putInt(KEY_LAUNCH_COUNT, getLaunchCount() + 1).apply()
    }

    override fun isReviewShown(): Boolean = preferences.getBoolean(KEY_REVIEW_SHOWN, false)

    override fun getLaunchCount(): Int = preferences.getInt(KEY_LAUNCH_COUNT, 0)

    private companion object {
        const val PREFS_NAME = "review_preferences"
        const val KEY_LAUNCH_COUNT = "launch_count"
        const val KEY_REVIEW_SHOWN = "review_shown"
    }
}
