/*
 * Resets the QR read view model by clearing its dispensingModel, so nothing from an earlier read
 * is carried over.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read

/** Puts the QR read screen's view model in its starting state: no prescription read yet. */
object QrReadViewModelInitializer {
    fun initialize(viewModel: PrescriptionQrReadViewModel) {
        viewModel.dispensingModel = null
    }
}
