/*
 * Implements the Room database for two blood-glucose tables with identical columns and a
 * LinkedDevice table keyed by userId and macAddress. Room calls createOpenHelper, whose delegate
 * creates the tables, checks the stored identity hash, validates each live table against an
 * expected TableInfo, and wires the invalidation tracker on open. createInvalidationTracker names
 * the same three tables, so observers learn of writes to them. The DAO getters lazily build one
 * DAO per database instance, and clearAllTables empties all three tables in one transaction. Table
 * names must agree across the create, drop, validate, tracker and clear code.
 */
package jp.welvovan.karte.infra.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.welvovan.karte.infra.db.dao.BloodGlucoseDao;
import jp.welvovan.karte.infra.db.dao.BloodGlucoseDao_Impl;
import jp.welvovan.karte.infra.db.dao.LinkedDeviceDao;
import jp.welvovan.karte.infra.db.dao.LinkedDeviceDao_Impl;

/**
 * Room database for schema version 1 with three tables. The create SQL, the validation below and
 * the identity hash must change together, or opening fails.
 */
@SuppressWarnings("unchecked")
public final class WelvovanDatabase_Impl extends WelvovanDatabase {
  /**
   * Cached DAO, created on the first getBloodGlucoseDao call; volatile so the unlocked read in the
   * getter sees a fully published instance built by another thread.
   */
  public volatile BloodGlucoseDao_Impl bloodGlucoseDao;

  /**
   * Cached LinkedDeviceDao_Impl, filled lazily by getLinkedDeviceDao with the same double-checked
   * locking as the glucose DAO field.
   */
  public volatile LinkedDeviceDao_Impl linkedDeviceDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table here has FTS shadow tables and no views depend on these
    // tables. The tracker therefore watches only the three names passed below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must equal the table names in createAllTables. A table missing here would not
    // trigger invalidation, so observed queries on it would not refresh after writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Arklay","SanwaBloodGlucoseEntity","LinkedDevice");
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The two hash strings after the delegate are compared
    // with the row in room_master_table, and Room accepts a stored hash equal to either the
    // identity hash or the second, legacy hash.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        // Runs on first creation and after a destructive reset. IF NOT EXISTS keeps it harmless
        // when the table is already present. id autoincrements, and deviceSid is the only nullable
        // column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Arklay` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `deviceName` TEXT NOT NULL, `deviceSid` TEXT, `sequenceNo` TEXT NOT NULL, `bloodSugar` TEXT NOT NULL, `bloodTiming` TEXT NOT NULL, `sugarRange` INTEGER NOT NULL, `bloodReason` TEXT NOT NULL, `recordDate` TEXT NOT NULL, `recordTime` INTEGER NOT NULL)");
        // Non-unique index on userId; onValidateSchema expects exactly this name, column and
        // ascending order.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Arklay_userId` ON `Arklay` (`userId`)");
        // Same columns and index as Arklay, and the two definitions are kept in
        // step.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SanwaBloodGlucoseEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `deviceName` TEXT NOT NULL, `deviceSid` TEXT, `sequenceNo` TEXT NOT NULL, `bloodSugar` TEXT NOT NULL, `bloodTiming` TEXT NOT NULL, `sugarRange` INTEGER NOT NULL, `bloodReason` TEXT NOT NULL, `recordDate` TEXT NOT NULL, `recordTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_SanwaBloodGlucoseEntity_userId` ON `SanwaBloodGlucoseEntity` (`userId`)");
        // The composite primary key (userId, macAddress) rejects a second row with the same pair,
        // while one macAddress may still appear under several users. No index is declared, which
        // matches the empty index set in validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LinkedDevice` (`userId` INTEGER NOT NULL, `deviceModel` TEXT NOT NULL, `macAddress` TEXT NOT NULL, `pairing` INTEGER NOT NULL, `lastSeqNo` INTEGER NOT NULL, `createAt` INTEGER NOT NULL, `updateAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `macAddress`))");
        // Room's bookkeeping table; the row written next stores the identity hash that later opens
        // compare with the hash passed to RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites any existing row with this id, so recreating the tables
        // still leaves a single hash row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '86ede02ec7b67444954ab7ac0f962549')");
      }

      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables and leaves room_master_table. Each registered
        // callback is then told of the destructive migration, so it can react to the lost data.
        _db.execSQL("DROP TABLE IF EXISTS `Arklay`");
        _db.execSQL("DROP TABLE IF EXISTS `SanwaBloodGlucoseEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `LinkedDevice`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public final void onCreate(SupportSQLiteDatabase _db) {
        // Lets each registered RoomDatabase.Callback act once the tables exist; a null list means
        // no callbacks were registered.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public final void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and before the callbacks run, so both
        // can already use the open database through this instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public final void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public final void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any FTS sync triggers ahead of migration; none of the three tables here is an FTS
        // table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected column map for Arklay, twelve entries matching the CREATE statement.
        // A changed type, nullability or key position in either place makes the comparison below
        // fail.
        final HashMap<String, TableInfo.Column> _columnsArklayBloodGlucose = new HashMap<String, TableInfo.Column>(12);
        // The fourth argument is the primary-key position (0 means not in the key), and the third
        // is NOT NULL. id is key column 1 and not null.
        _columnsArklayBloodGlucose.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArklayBloodGlucose.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArklayBloodGlucose.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArklayBloodGlucose.put("deviceName", new TableInfo.Column("deviceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArklayBloodGlucose.put("deviceSid", new TableInfo.Column("deviceSid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArklayBloodGlucose.put("sequenceNo", new TableInfo.Column("sequenceNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArklayBloodGlucose.put("bloodSugar", new TableInfo.Column("bloodSugar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArklayBloodGlucose.put("bloodTiming", new TableInfo.Column("bloodTiming", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArklayBloodGlucose.put("sugarRange", new TableInfo.Column("sugarRange", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArklayBloodGlucose.put("bloodReason", new TableInfo.Column("bloodReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArklayBloodGlucose.put("recordDate", new TableInfo.Column("recordDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArklayBloodGlucose.put("recordTime", new TableInfo.Column("recordTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysArklayBloodGlucose = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesArklayBloodGlucose = new HashSet<TableInfo.Index>(1);
        // The arguments are the index name, unique set to false, the column list and the
        // per-column sort order; together they must match index_Arklay_userId as created.
        _indicesArklayBloodGlucose.add(new TableInfo.Index("index_Arklay_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        final TableInfo _infoArklayBloodGlucose = new TableInfo("Arklay", _columnsArklayBloodGlucose, _foreignKeysArklayBloodGlucose, _indicesArklayBloodGlucose);
        // TableInfo.read inspects the live table, and equals compares columns, foreign keys and
        // indices. Any drift therefore returns a failure that carries both descriptions for the
        // error message.
        final TableInfo _existingArklayBloodGlucose = TableInfo.read(_db, "Arklay");
        if (!_infoArklayBloodGlucose.equals(_existingArklayBloodGlucose)) {
          // Returning at the first mismatch reports only one table's difference per open. The
          // checks run in the order Arklay, SanwaBloodGlucoseEntity, LinkedDevice.
          return new RoomOpenHelper.ValidationResult(false, "Arklay(jp.welvovan.karte.infra.db.entity.ArklayBloodGlucoseEntity).\n"
                  + " Expected:\n" + _infoArklayBloodGlucose + "\n"
                  + " Found:\n" + _existingArklayBloodGlucose);
        }
        // Same twelve columns as Arklay; the two tables validate identically except for their
        // table and index names.
        final HashMap<String, TableInfo.Column> _columnsSanwaBloodGlucose = new HashMap<String, TableInfo.Column>(12);
        _columnsSanwaBloodGlucose.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSanwaBloodGlucose.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSanwaBloodGlucose.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSanwaBloodGlucose.put("deviceName", new TableInfo.Column("deviceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSanwaBloodGlucose.put("deviceSid", new TableInfo.Column("deviceSid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSanwaBloodGlucose.put("sequenceNo", new TableInfo.Column("sequenceNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSanwaBloodGlucose.put("bloodSugar", new TableInfo.Column("bloodSugar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSanwaBloodGlucose.put("bloodTiming", new TableInfo.Column("bloodTiming", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSanwaBloodGlucose.put("sugarRange", new TableInfo.Column("sugarRange", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSanwaBloodGlucose.put("bloodReason", new TableInfo.Column("bloodReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSanwaBloodGlucose.put("recordDate", new TableInfo.Column("recordDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSanwaBloodGlucose.put("recordTime", new TableInfo.Column("recordTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysSanwaBloodGlucose = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesSanwaBloodGlucose = new HashSet<TableInfo.Index>(1);
        _indicesSanwaBloodGlucose.add(new TableInfo.Index("index_SanwaBloodGlucoseEntity_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        final TableInfo _infoSanwaBloodGlucose = new TableInfo("SanwaBloodGlucoseEntity", _columnsSanwaBloodGlucose, _foreignKeysSanwaBloodGlucose, _indicesSanwaBloodGlucose);
        final TableInfo _existingSanwaBloodGlucose = TableInfo.read(_db, "SanwaBloodGlucoseEntity");
        if (!_infoSanwaBloodGlucose.equals(_existingSanwaBloodGlucose)) {
          return new RoomOpenHelper.ValidationResult(false, "SanwaBloodGlucoseEntity(jp.welvovan.karte.infra.db.entity.SanwaBloodGlucoseEntity).\n"
                  + " Expected:\n" + _infoSanwaBloodGlucose + "\n"
                  + " Found:\n" + _existingSanwaBloodGlucose);
        }
        final HashMap<String, TableInfo.Column> _columnsLinkedDevice = new HashMap<String, TableInfo.Column>(7);
        // Key positions 1 and 2 encode PRIMARY KEY(userId, macAddress) in that order, so swapping
        // them would fail validation against the created table.
        _columnsLinkedDevice.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinkedDevice.put("deviceModel", new TableInfo.Column("deviceModel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinkedDevice.put("macAddress", new TableInfo.Column("macAddress", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinkedDevice.put("pairing", new TableInfo.Column("pairing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinkedDevice.put("lastSeqNo", new TableInfo.Column("lastSeqNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinkedDevice.put("createAt", new TableInfo.Column("createAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinkedDevice.put("updateAt", new TableInfo.Column("updateAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysLinkedDevice = new HashSet(0);
        // Empty index set because LinkedDevice has no secondary index. Adding one in
        // createAllTables requires adding it here too.
        final HashSet<TableInfo.Index> _indicesLinkedDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLinkedDevice = new TableInfo("LinkedDevice", _columnsLinkedDevice, _foreignKeysLinkedDevice, _indicesLinkedDevice);
        final TableInfo _existingLinkedDevice = TableInfo.read(_db, "LinkedDevice");
        if (!_infoLinkedDevice.equals(_existingLinkedDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "LinkedDevice(jp.welvovan.karte.infra.db.entity.LinkedDeviceEntity).\n"
                  + " Expected:\n" + _infoLinkedDevice + "\n"
                  + " Found:\n" + _existingLinkedDevice);
        }
        // All three tables matched, so Room proceeds with the open.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "86ede02ec7b67444954ab7ac0f962549", "8301b4bf965328c90466a7eefe5c8ad7");
    final Context _context = configuration.context;
    // A null context fails fast here, before the SQLite helper factory is reached.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The two false flags turn off the no-backup directory and data loss on recovery.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, configuration.name, _openCallback, false, false);
    // The configured factory builds the actual helper; opening it later drives the delegate
    // callbacks above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the deletes and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deleting from all three tables in one transaction makes the clear all-or-nothing. An
      // exception skips setTransactionSuccessful, so endTransaction rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Arklay`");
      _db.execSQL("DELETE FROM `SanwaBloodGlucoseEntity`");
      _db.execSQL("DELETE FROM `LinkedDevice`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failure. The FULL checkpoint moves write-ahead-log pages into the main
      // file, and close() releases the cursor the query returns.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped while an outer transaction
      // is still open, for example when clearAllTables is called within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Version 1 has no automatic migrations, so the list is empty whatever specs are supplied.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO maps to an empty list, meaning neither DAO needs a type converter class.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BloodGlucoseDao.class, Collections.emptyList());
    _typeConvertersMap.put(LinkedDeviceDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final BloodGlucoseDao getBloodGlucoseDao() {
    // Double-checked locking: the unlocked fast path returns the cached DAO, and the second null
    // check under the lock stops two threads from each building one.
    if (bloodGlucoseDao != null) {
      return bloodGlucoseDao;
    } else {
      synchronized(this) {
        if(bloodGlucoseDao == null) {
          bloodGlucoseDao = new BloodGlucoseDao_Impl(this);
        }
        return bloodGlucoseDao;
      }
    }
  }

  @Override
  public final LinkedDeviceDao getLinkedDeviceDao() {
    // Same lazy, once-per-instance creation as getBloodGlucoseDao, guarded by the same monitor on
    // this.
    if (linkedDeviceDao != null) {
      return linkedDeviceDao;
    } else {
      synchronized(this) {
        if(linkedDeviceDao == null) {
          linkedDeviceDao = new LinkedDeviceDao_Impl(this);
        }
        return linkedDeviceDao;
      }
    }
  }
}
