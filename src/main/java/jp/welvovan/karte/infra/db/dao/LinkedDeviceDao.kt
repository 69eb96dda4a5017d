/*
 * Finds and records a user's devices. Lookups match the given name against the deviceModel column
 * and only return rows whose pairing is 1.
 */
package jp.welvovan.karte.infra.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import jp.welvovan.karte.infra.db.entity.LinkedDeviceEntity

@Dao
interface LinkedDeviceDao {
    @Query(
        """
        select * from LinkedDevice
        where userId = :userId
        and deviceModel = :deviceName
        and pairing = 1
    """
    )
    /**
     * Several rows can match because the key is userId plus macAddress. Room then returns
     * whichever row SQLite yields first, in no set order.
     */
    suspend fun getLinkedDevice(userId: Int, deviceName: String): LinkedDeviceEntity?

    @Query(
        """
        select * from LinkedDevice
        where userId = :userId
        and deviceModel = :deviceName
        and pairing = 1
        order by rowid desc
        limit 1
    """
    )
    /**
     * Descending rowid returns the most recently inserted matching row.
     */
    suspend fun getLatestLinkedDevice(userId: Int, deviceName: String): LinkedDeviceEntity?

    @Insert
    suspend fun insertLinkedDevice(dto: LinkedDeviceEntity)
}
