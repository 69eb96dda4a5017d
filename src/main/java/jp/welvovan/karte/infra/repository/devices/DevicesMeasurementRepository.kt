/*
 * Declares suspend operations that sync measurements per device and send them per customer.
 */
package jp.welvovan.karte.infra.repository.devices

interface DevicesMeasurementRepository {
    suspend fun syncMeasurements(deviceId: String)
    suspend fun sendMeasurements(customerId: String)
}
