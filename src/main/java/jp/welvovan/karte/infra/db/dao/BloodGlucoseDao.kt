/*
 * Room reads and writes glucose readings from two device makers, each kept in its own table with
 * the same filter columns. Reads filter by userId and a lower bound on recordTime, and can be
 * narrowed to one deviceName. Each count method returns the number of rows its matching list query
 * would return. Inserts and deletes take entities directly, so rows read here can be passed back
 * for deletion.
 */
package jp.welvovan.karte.infra.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import jp.welvovan.karte.infra.db.entity.ArklayBloodGlucoseEntity
import jp.welvovan.karte.infra.db.entity.SanwaBloodGlucoseEntity

@Dao
interface BloodGlucoseDao {

    //region SANWA
    @Query("""
        select count(*) from SanwaBloodGlucoseEntity
        where userId       = :userId
        and deviceName     = :deviceName
        and recordTime   >= :measureDate
        """)
    /**
     * This method is blocking rather than suspend, so Room rejects calls on the main thread unless
     * the database allows them.
     */
    fun countSanwaBloodGlucoses(
        userId: Int,
        deviceName: String,
        measureDate: Long
    ): Long

    /**
     * measureDate is compared against recordTime and is an inclusive lower bound.
     */
    @Query("""
        select * from SanwaBloodGlucoseEntity
        where userId       = :userId
        and deviceName     = :deviceName
        and recordTime   >= :measureDate
    """)
    /**
     * Parameters are bound by name, so this order differing from the count method only matters to
     * callers passing arguments by position.
     */
    suspend fun getSanwaBloodGlucosesByDevice(
        measureDate: Long,
        deviceName: String,
        userId: Int
    ): List<SanwaBloodGlucoseEntity>?

    @Query("""
        select * from SanwaBloodGlucoseEntity
        where userId       = :userId
        and recordTime   >= :measureDate
    """)
    /**
     * Same as the query above but across all of the user's devices.
     */
    suspend fun getSanwaBloodGlucoses(
        measureDate: Long,
        userId: Int
    ): List<SanwaBloodGlucoseEntity>?
    //endregion

    //region ARKLAY
    @Query("""
        select count(*) from Arklay
        where userId       = :userId
        and deviceName     = :deviceName
        and recordTime   >= :measureDate
    """)
    fun countArklayBloodGlucoses(
        userId: Int,
        deviceName: String,
        measureDate: Long
    ): Long

    @Query("""
        select * from Arklay
        where userId       = :userId
        and deviceName     = :deviceName
        and recordTime   >= :measureDate
    """)
    suspend fun getArklayBloodGlucosesByDevice(
        measureDate: Long,
        deviceName: String,
        userId: Int
    ): List<ArklayBloodGlucoseEntity>?

    @Query("""
        select * from Arklay
        where userId       = :userId
        and recordTime   >= :measureDate
    """)
    suspend fun getArklayBloodGlucosesAfter(
        measureDate: Long,
        userId: Int
    ): List<ArklayBloodGlucoseEntity>?
    //endregion

    //region SANWA_INSERT
    @Insert
    suspend fun insertSanwaBloodGlucose(dto: SanwaBloodGlucoseEntity)

    /**
     * The default conflict strategy aborts, so an existing key throws. Room writes the list in one
     * transaction, so one failure keeps none of it.
     */
    @Insert
    suspend fun insertSanwaBloodGlucoses(dtoList: List<SanwaBloodGlucoseEntity>)

    /**
     * Matches the row by primary key alone; a key with no row deletes nothing.
     */
    @Delete
    suspend fun deleteSanwaBloodGlucose(dto: SanwaBloodGlucoseEntity)

    //endregion

    //region ARKLAY_INSERT
    @Insert
    suspend fun insertArklayBloodGlucose(dto: ArklayBloodGlucoseEntity)

    /**
     * Entities left with id 0 get a generated id; a reused nonzero id conflicts and throws.
     */
    @Insert
    suspend fun insertArklayBloodGlucoses(dto: List<ArklayBloodGlucoseEntity>)

    @Delete
    suspend fun deleteArklayBloodGlucose(dto: ArklayBloodGlucoseEntity)
    //endregion
}
