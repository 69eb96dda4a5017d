/*
 * Puts the repository in front of the two Room DAOs. Inserts and reads pass straight through,
 * while updates and device saves become a delete followed by an insert inside
 * database.withTransaction, so a failed insert also undoes the delete. List reads turn a null DAO
 * result into an empty list. The two count lookups do not suspend and run on the caller's thread.
 */
package jp.welvovan.karte.infra.repository.db

import androidx.room.withTransaction
import jp.welvovan.karte.infra.db.WelvovanDatabase
import jp.welvovan.karte.infra.db.entity.ArklayBloodGlucoseEntity
import jp.welvovan.karte.infra.db.entity.LinkedDeviceEntity
import jp.welvovan.karte.infra.db.entity.SanwaBloodGlucoseEntity

/**
 * [WelvovanRepository] over the Room DAOs. The parameter names of the interface do not tell what
 * its callers pass: the readings are looked up by (measureDate, [deviceName,] userId), the linked
 * devices by (userId, deviceModel), and the two "timestamp" lookups count the readings of a user and
 * device from a record time on.
 */
class WelvovanRepositoryImpl(private val database: WelvovanDatabase) : WelvovanRepository {

    /**
     * Both DAOs come from the same database object, so the transactions opened through database
     * cover their calls.
     */
    private val bloodGlucoseDao = database.bloodGlucoseDao
    private val linkedDeviceDao = database.linkedDeviceDao

    override suspend fun insertArklayBloodGlucose(model: ArklayBloodGlucoseEntity) =
        bloodGlucoseDao.insertArklayBloodGlucose(model)

    override suspend fun insertArklayBloodGlucoses(records: List<ArklayBloodGlucoseEntity>) =
        bloodGlucoseDao.insertArklayBloodGlucoses(records)

    // The DAO has no update: the row is replaced under its own primary key.
    override suspend fun updateArklayBloodGlucose(model: ArklayBloodGlucoseEntity) = database.withTransaction {
        // The delete comes first so the insert does not meet the stored row; inside
        // withTransaction a failing insert also brings back the deleted reading.
        bloodGlucoseDao.deleteArklayBloodGlucose(model)
        bloodGlucoseDao.insertArklayBloodGlucose(model)
    }

    override suspend fun insertSanwaBloodGlucose(model: SanwaBloodGlucoseEntity) =
        bloodGlucoseDao.insertSanwaBloodGlucose(model)

    override suspend fun insertSanwaBloodGlucoses(records: List<SanwaBloodGlucoseEntity>) =
        bloodGlucoseDao.insertSanwaBloodGlucoses(records)

    override suspend fun updateSanwaBloodGlucose(model: SanwaBloodGlucoseEntity) = database.withTransaction {
        // Same replace-in-one-transaction pattern as updateArklayBloodGlucose, for the other
        // reading table.
        bloodGlucoseDao.deleteSanwaBloodGlucose(model)
        bloodGlucoseDao.insertSanwaBloodGlucose(model)
    }

    override suspend fun getArklayBloodGlucosesForDay(patientId: Long, deviceType: Int): List<ArklayBloodGlucoseEntity> =
        bloodGlucoseDao.getArklayBloodGlucosesAfter(patientId, deviceType).orEmpty()

    override suspend fun getSanwaBloodGlucoses(patientId: Long, deviceType: Int): List<SanwaBloodGlucoseEntity> =
        bloodGlucoseDao.getSanwaBloodGlucoses(patientId, deviceType).orEmpty()

    override suspend fun getArklayBloodGlucosesByDevice(patientId: Long, deviceId: String, deviceType: Int): List<ArklayBloodGlucoseEntity> =
        bloodGlucoseDao.getArklayBloodGlucosesByDevice(patientId, deviceId, deviceType).orEmpty()

    override suspend fun getSanwaBloodGlucosesByDevice(patientId: Long, deviceId: String, deviceType: Int): List<SanwaBloodGlucoseEntity> =
        bloodGlucoseDao.getSanwaBloodGlucosesByDevice(patientId, deviceId, deviceType).orEmpty()

    // Callers save both new and changed devices; the DAO only inserts, so the row is replaced under its key.
    override suspend fun saveLinkedDevice(entity: LinkedDeviceEntity) = database.withTransaction {
        // The raw delete removes every row for this user and MAC address, whatever their
        // deviceModel or pairing. At most the new row remains for that pair, and when no row
        // exists the save is a plain insert.
        database.openHelper.writableDatabase.execSQL(
            "DELETE FROM LinkedDevice WHERE userId = ? AND macAddress = ?", arrayOf<Any>(entity.userId, entity.macAddress))
        // insertLinkedDevice opens its own transaction nested inside this one, so an aborted
        // insert throws out of withTransaction and the delete is rolled back too.
        linkedDeviceDao.insertLinkedDevice(entity)
    }

    override suspend fun getLinkedDevice(deviceType: Int, deviceId: String): LinkedDeviceEntity? =
        linkedDeviceDao.getLinkedDevice(deviceType, deviceId)

    override suspend fun findLinkedDevice(deviceType: Int, deviceId: String): LinkedDeviceEntity? =
        linkedDeviceDao.getLatestLinkedDevice(deviceType, deviceId)

    override fun getLatestArklayTimestamp(deviceType: Int, deviceId: String, patientId: Long): Long =
        bloodGlucoseDao.countArklayBloodGlucoses(deviceType, deviceId, patientId)

    override fun getLatestSanwaTimestamp(deviceType: Int, deviceId: String, patientId: Long): Long =
        bloodGlucoseDao.countSanwaBloodGlucoses(deviceType, deviceId, patientId)
}
