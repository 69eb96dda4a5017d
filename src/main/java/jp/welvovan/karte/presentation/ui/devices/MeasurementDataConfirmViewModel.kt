/*
 * A view model that receives the blood pressure measurement use case by injection and publishes it
 * unchanged to callers.
 */
package jp.welvovan.karte.presentation.ui.devices

import javax.inject.Inject

import jp.welvovan.karte.domain.usecase.devices.BloodPressureMeasurementUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel

class MeasurementDataConfirmViewModel @Inject constructor(
        bloodPressureUseCase: BloodPressureMeasurementUseCase):BaseViewModel() {
    /**
     * JvmField exposes this as a plain public field to Java callers instead of through a getter.
     */
    @JvmField
    val bloodPressureMeasurementUseCase: BloodPressureMeasurementUseCase = bloodPressureUseCase
}
