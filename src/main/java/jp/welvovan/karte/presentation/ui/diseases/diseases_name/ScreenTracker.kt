/*
 * Writes one navigation log line naming the view model's runtime class, so each subclass appears
 * under its own simple name.
 */
package jp.welvovan.karte.presentation.ui.diseases.diseases_name

import jp.welvovan.karte.presentation.ui.base.TrackerContract
import util.Logger

/**
 * Notes which screen's view model came up. The diseases screens have no analytics screen type of
 * their own, so the view is recorded in the app's log only.
 */
object ScreenTracker {
    fun track(viewModel: TrackerContract.ViewModel) {
        Logger.logNavigation("### screen:[${viewModel.javaClass.simpleName}] ###")
    }
}
