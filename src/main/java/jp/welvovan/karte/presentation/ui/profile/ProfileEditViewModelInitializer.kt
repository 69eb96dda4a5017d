/*
 * Gives the view model's loading event a false value, so its observers start from the not-loading
 * state.
 */
package jp.welvovan.karte.presentation.ui.profile

/** Puts the edit screen's view model in its first state: no request running. */
object ProfileEditViewModelInitializer {
    fun initialize(viewModel: ProfileEditViewModel) {
        viewModel.loadingEvent.value = false
    }
}
