/*
 * Declares the local database operations for blood glucose records from two device families, which
 * are stored as separate entity types, plus the registry of linked devices. All record and device
 * methods are suspend functions, so callers run them inside a coroutine; the two latest-timestamp
 * lookups are the only blocking ones.
 */
package jp.welvovan.karte.infra.repository.db

import jp.welvovan.karte.infra.db.entity.ArklayBloodGlucoseEntity
import jp.welvovan.karte.infra.db.entity.LinkedDeviceEntity
import jp.welvovan.karte.infra.db.entity.SanwaBloodGlucoseEntity

interface WelvovanRepository {
    suspend fun insertArklayBloodGlucose(model: ArklayBloodGlucoseEntity)
    suspend fun insertArklayBloodGlucoses(records: List<ArklayBloodGlucoseEntity>)
    suspend fun updateArklayBloodGlucose(model: ArklayBloodGlucoseEntity)
    suspend fun insertSanwaBloodGlucose(model: SanwaBloodGlucoseEntity)
    suspend fun insertSanwaBloodGlucoses(records: List<SanwaBloodGlucoseEntity>)
    suspend fun updateSanwaBloodGlucose(model: SanwaBloodGlucoseEntity)
    suspend fun getArklayBloodGlucosesForDay(patientId: Long, deviceType: Int): List<ArklayBloodGlucoseEntity>
    suspend fun getSanwaBloodGlucoses(patientId: Long, deviceType: Int): List<SanwaBloodGlucoseEntity>
    // load device-specific entities
    suspend fun getArklayBloodGlucosesByDevice(patientId: Long, deviceId: String, deviceType: Int): List<ArklayBloodGlucoseEntity>
    suspend fun getSanwaBloodGlucosesByDevice(patientId: Long, deviceId: String, deviceType: Int): List<SanwaBloodGlucoseEntity>
    // linked devices
    suspend fun saveLinkedDevice(entity: LinkedDeviceEntity)
    suspend fun getLinkedDevice(deviceType: Int, deviceId: String):LinkedDeviceEntity?
    /**
     * Both this and getLinkedDevice give null for a device that is missing.
     */
    suspend fun findLinkedDevice(deviceType: Int, deviceId: String):LinkedDeviceEntity?
    fun getLatestArklayTimestamp(deviceType: Int, deviceId: String, patientId: Long): Long
    fun getLatestSanwaTimestamp(deviceType: Int, deviceId: String, patientId: Long): Long
}
