/*
 * Contract for storing one list of blood pressure measurements.
 */
package jp.welvovan.karte.domain.usecase.devices

import jp.welvovan.karte.presentation.ui.devices.MeasurementData

interface BloodPressureMeasurementUseCase {

  fun saveBloodPressureMeasurement(measurement: MeasurementData.BloodPressureList)
}
