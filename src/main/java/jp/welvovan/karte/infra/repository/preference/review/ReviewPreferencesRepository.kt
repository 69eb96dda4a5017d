/*
 * Declares a stored launch counter and a review-shown flag.
 */
package jp.welvovan.karte.infra.repository.preference.review

interface ReviewPreferencesRepository {
    fun incrementLaunchCount()
    fun isReviewShown(): Boolean
    fun getLaunchCount(): Int
}
