/*
 * Room database over three tables: Sanwa readings, Arklay readings and linked devices. It exposes
 * one DAO for glucose readings of both makers and one DAO for linked devices.
 */
package jp.welvovan.karte.infra.db

import androidx.room.Database
import androidx.room.RoomDatabase
import jp.welvovan.karte.infra.db.dao.BloodGlucoseDao
import jp.welvovan.karte.infra.db.dao.LinkedDeviceDao
import jp.welvovan.karte.infra.db.entity.ArklayBloodGlucoseEntity
import jp.welvovan.karte.infra.db.entity.LinkedDeviceEntity
import jp.welvovan.karte.infra.db.entity.SanwaBloodGlucoseEntity

// エンティティ+テーブルを定義
@Database(
    entities = [
        SanwaBloodGlucoseEntity::class,
        ArklayBloodGlucoseEntity::class,
        LinkedDeviceEntity::class
    ], version = 1
)
/**
 * Room generates the implementation of this class. Because the schema is at version 1, changing
 * any entity's columns needs a version bump and a migration before an existing database file will
 * open.
 */
abstract class WelvovanDatabase: RoomDatabase() {
    // DAOを宣言
    abstract val bloodGlucoseDao: BloodGlucoseDao
    abstract val linkedDeviceDao: LinkedDeviceDao
}
