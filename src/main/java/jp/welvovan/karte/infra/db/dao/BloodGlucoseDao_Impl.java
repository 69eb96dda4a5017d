/*
 * Stores and reads blood-glucose readings kept in two tables that share the same twelve columns,
 * each with its own entity type. The constructor builds one insert and one delete-by-id adapter
 * per table; the insert and delete methods use them inside a transaction run through
 * CoroutinesRoom.execute, so callers suspend until it commits. List reads are suspending and
 * cancellable, filtering by user, optionally by device name, and by recordTime at or above a
 * bound, then rebuilding entities column by column. The two counts are plain blocking calls with
 * the same filters.
 */
package jp.welvovan.karte.infra.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import jp.welvovan.karte.infra.db.entity.ArklayBloodGlucoseEntity;
import jp.welvovan.karte.infra.db.entity.SanwaBloodGlucoseEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BloodGlucoseDao_Impl implements BloodGlucoseDao {
  // The one database that every adapter, query and transaction here runs against.
  private final RoomDatabase __db;
  // Built once in the constructor and reused by every insert of that entity type; each binds an
  // entity's fields in the column order of its SQL.
  private final EntityInsertionAdapter<SanwaBloodGlucoseEntity> __insertionAdapterOfSanwaBloodGlucoseEntity;
  private final EntityInsertionAdapter<ArklayBloodGlucoseEntity> __insertionAdapterOfArklayBloodGlucoseEntity;
  // Delete adapters read only the entity's id; every other field of the passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<SanwaBloodGlucoseEntity> __deletionAdapterOfSanwaBloodGlucoseEntity;
  private final EntityDeletionOrUpdateAdapter<ArklayBloodGlucoseEntity> __deletionAdapterOfArklayBloodGlucoseEntity;

  public BloodGlucoseDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSanwaBloodGlucoseEntity = new EntityInsertionAdapter<SanwaBloodGlucoseEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes any constraint violation throw and undo this statement. nullif(?, 0)
        // writes NULL for an id of 0, so an id of 0 lets the table choose the key where it
        // generates one, while an id of 42 is written as 42.
        return "INSERT OR ABORT INTO `SanwaBloodGlucoseEntity` (`id`,`status`,`userId`,`deviceName`,`deviceSid`,`sequenceNo`,`bloodSugar`,`bloodTiming`,`sugarRange`,`bloodReason`,`recordDate`,`recordTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final SanwaBloodGlucoseEntity entity) {
        // Indexes follow the column list in the SQL: 1 is id, 12 is recordTime; moving a column
        // means renumbering every bind after it.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getStatus());
        statement.bindLong(3, entity.getUserId());
        statement.bindString(4, entity.getDeviceName());
        // deviceSid is the only column written as NULL when absent; the other strings are bound
        // directly.
        if (entity.getDeviceSid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDeviceSid());
        }
        statement.bindString(6, entity.getSequenceNo());
        statement.bindString(7, entity.getBloodSugar());
        statement.bindString(8, entity.getBloodTiming());
        statement.bindLong(9, entity.getSugarRange());
        statement.bindString(10, entity.getBloodReason());
        statement.bindString(11, entity.getRecordDate());
        statement.bindLong(12, entity.getRecordTime());
      }
    };
    // Insert adapter for the second table, with the same columns and the same nullif rule on id.
    this.__insertionAdapterOfArklayBloodGlucoseEntity = new EntityInsertionAdapter<ArklayBloodGlucoseEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `Arklay` (`id`,`status`,`userId`,`deviceName`,`deviceSid`,`sequenceNo`,`bloodSugar`,`bloodTiming`,`sugarRange`,`bloodReason`,`recordDate`,`recordTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ArklayBloodGlucoseEntity entity) {
        // Binds in the same order as the first adapter; both entity types expose the same twelve
        // getters.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getStatus());
        statement.bindLong(3, entity.getUserId());
        statement.bindString(4, entity.getDeviceName());
        if (entity.getDeviceSid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDeviceSid());
        }
        statement.bindString(6, entity.getSequenceNo());
        statement.bindString(7, entity.getBloodSugar());
        statement.bindString(8, entity.getBloodTiming());
        statement.bindLong(9, entity.getSugarRange());
        statement.bindString(10, entity.getBloodReason());
        statement.bindString(11, entity.getRecordDate());
        statement.bindLong(12, entity.getRecordTime());
      }
    };
    // Removes at most the row with the entity's id; an unknown id changes nothing and raises no
    // error.
    this.__deletionAdapterOfSanwaBloodGlucoseEntity = new EntityDeletionOrUpdateAdapter<SanwaBloodGlucoseEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `SanwaBloodGlucoseEntity` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final SanwaBloodGlucoseEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // Delete adapter for the second table, matched the same way on id alone.
    this.__deletionAdapterOfArklayBloodGlucoseEntity = new EntityDeletionOrUpdateAdapter<ArklayBloodGlucoseEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `Arklay` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ArklayBloodGlucoseEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
  }

  @Override
  public Object insertSanwaBloodGlucose(final SanwaBloodGlucoseEntity dto, final Continuation<? super Unit> $completion) {
    // true runs the callable on Room's transaction executor; the caller suspends until it returns
    // or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the write back before the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSanwaBloodGlucoseEntity.insert(dto);
          __db.setTransactionSuccessful();
          // Unit completes the caller's suspend call with no value.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertSanwaBloodGlucoses(final List<SanwaBloodGlucoseEntity> dtoList, final Continuation<? super Unit> $completion) {
    // The whole list goes in one transaction: if the third of five entities fails, the first two
    // are rolled back too. An empty list inserts nothing and still commits.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSanwaBloodGlucoseEntity.insert(dtoList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteSanwaBloodGlucose(final SanwaBloodGlucoseEntity dto, final Continuation<? super Unit> $completion) {
    // Deletes by the entity's id inside a transaction; the affected-row count from handle is
    // discarded, so a missing row goes unreported.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfSanwaBloodGlucoseEntity.handle(dto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertArklayBloodGlucose(final ArklayBloodGlucoseEntity dto, final Continuation<? super Unit> $completion) {
    // Single insert into the second table, with the same rollback on failure as the first table's
    // insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfArklayBloodGlucoseEntity.insert(dto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertArklayBloodGlucoses(final List<ArklayBloodGlucoseEntity> dto, final Continuation<? super Unit> $completion) {
    // Takes a list of entities; all of them commit together or none do.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfArklayBloodGlucoseEntity.insert(dto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteArklayBloodGlucose(final ArklayBloodGlucoseEntity dto, final Continuation<? super Unit> $completion) {
    // Delete for the second table; like the first, it reports nothing when no row matches.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfArklayBloodGlucoseEntity.handle(dto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Blocking, unlike the suspending methods: counts one user's rows for one device with recordTime
  // at or above measureDate, so recordTimes 900, 1000 and 1100 with measureDate 1000 give 2.
  @Override
  public long countSanwaBloodGlucoses(final int userId, final String deviceName, final long measureDate) {
    final String _sql = "select count(*) from SanwaBloodGlucoseEntity where userId = ? and deviceName = ? and recordTime >= ?";
    // Borrows a pooled query sized for three arguments; the finally below gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Binding follows placeholder order in the SQL: userId, then deviceName, then measureDate.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindString(_argIndex, deviceName);
    _argIndex = 3;
    _statement.bindLong(_argIndex, measureDate);
    // Throws when called inside a suspending transaction; Room also rejects main-thread queries
    // unless the database allows them.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // count(*) returns exactly one row, so the 0L branch is reached only if the cursor comes
      // back empty.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      // Closing and releasing in finally frees the cursor and returns the statement to the pool
      // even when reading fails.
      _cursor.close();
      _statement.release();
    }
  }

  // Suspending read of one user's rows for one device from measureDate on, outside any
  // transaction.
  @Override
  public Object getSanwaBloodGlucosesByDevice(final long measureDate, final String deviceName, final int userId, final Continuation<? super List<SanwaBloodGlucoseEntity>> $completion) {
    final String _sql = "select * from SanwaBloodGlucoseEntity where userId = ? and deviceName = ? and recordTime >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Binding follows placeholder order, not parameter order: userId goes first although it is the
    // last parameter.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindString(_argIndex, deviceName);
    _argIndex = 3;
    _statement.bindLong(_argIndex, measureDate);
    // Lets cancelling the calling coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SanwaBloodGlucoseEntity>>() {
      @Override
      @Nullable
      public List<SanwaBloodGlucoseEntity> call() throws Exception {
        // The query runs when the callable runs on Room's executor, not at the call to this
        // method; the statement was bound beforehand.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the order of select * does not matter; a missing column
          // throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeviceSid = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSid");
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "sequenceNo");
          final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
          final int _cursorIndexOfBloodTiming = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodTiming");
          final int _cursorIndexOfSugarRange = CursorUtil.getColumnIndexOrThrow(_cursor, "sugarRange");
          final int _cursorIndexOfBloodReason = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodReason");
          final int _cursorIndexOfRecordDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDate");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
          // Sized to the row count; no matching rows give an empty list, never null.
          final List<SanwaBloodGlucoseEntity> _result = new ArrayList<SanwaBloodGlucoseEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SanwaBloodGlucoseEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final String _tmpDeviceSid;
            // A stored NULL comes back as a null deviceSid, matching how the insert binds it.
            if (_cursor.isNull(_cursorIndexOfDeviceSid)) {
              _tmpDeviceSid = null;
            } else {
              _tmpDeviceSid = _cursor.getString(_cursorIndexOfDeviceSid);
            }
            final String _tmpSequenceNo;
            _tmpSequenceNo = _cursor.getString(_cursorIndexOfSequenceNo);
            final String _tmpBloodSugar;
            _tmpBloodSugar = _cursor.getString(_cursorIndexOfBloodSugar);
            final String _tmpBloodTiming;
            _tmpBloodTiming = _cursor.getString(_cursorIndexOfBloodTiming);
            final int _tmpSugarRange;
            _tmpSugarRange = _cursor.getInt(_cursorIndexOfSugarRange);
            final String _tmpBloodReason;
            _tmpBloodReason = _cursor.getString(_cursorIndexOfBloodReason);
            final String _tmpRecordDate;
            _tmpRecordDate = _cursor.getString(_cursorIndexOfRecordDate);
            final long _tmpRecordTime;
            _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
            // Arguments follow the entity constructor's parameter order; reordering that
            // constructor means changing this call.
            _item = new SanwaBloodGlucoseEntity(_tmpId, _tmpStatus, _tmpUserId, _tmpDeviceName, _tmpDeviceSid, _tmpSequenceNo, _tmpBloodSugar, _tmpBloodTiming, _tmpSugarRange, _tmpBloodReason, _tmpRecordDate, _tmpRecordTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released inside the callable because the statement must stay bound until the read has
          // run.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same read as the device variant without the device filter, so it returns readings from every
  // device of the user.
  @Override
  public Object getSanwaBloodGlucoses(final long measureDate, final int userId, final Continuation<? super List<SanwaBloodGlucoseEntity>> $completion) {
    final String _sql = "select * from SanwaBloodGlucoseEntity where userId = ? and recordTime >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Two placeholders only: userId at 1, measureDate at 2.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, measureDate);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SanwaBloodGlucoseEntity>>() {
      @Override
      @Nullable
      public List<SanwaBloodGlucoseEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeviceSid = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSid");
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "sequenceNo");
          final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
          final int _cursorIndexOfBloodTiming = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodTiming");
          final int _cursorIndexOfSugarRange = CursorUtil.getColumnIndexOrThrow(_cursor, "sugarRange");
          final int _cursorIndexOfBloodReason = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodReason");
          final int _cursorIndexOfRecordDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDate");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
          // One entity per row: with recordTimes 1000 and 1200 and measureDate 1100, only the
          // second row is returned.
          final List<SanwaBloodGlucoseEntity> _result = new ArrayList<SanwaBloodGlucoseEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SanwaBloodGlucoseEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final String _tmpDeviceSid;
            // Same null handling for deviceSid as in the device read.
            if (_cursor.isNull(_cursorIndexOfDeviceSid)) {
              _tmpDeviceSid = null;
            } else {
              _tmpDeviceSid = _cursor.getString(_cursorIndexOfDeviceSid);
            }
            final String _tmpSequenceNo;
            _tmpSequenceNo = _cursor.getString(_cursorIndexOfSequenceNo);
            final String _tmpBloodSugar;
            _tmpBloodSugar = _cursor.getString(_cursorIndexOfBloodSugar);
            final String _tmpBloodTiming;
            _tmpBloodTiming = _cursor.getString(_cursorIndexOfBloodTiming);
            final int _tmpSugarRange;
            _tmpSugarRange = _cursor.getInt(_cursorIndexOfSugarRange);
            final String _tmpBloodReason;
            _tmpBloodReason = _cursor.getString(_cursorIndexOfBloodReason);
            final String _tmpRecordDate;
            _tmpRecordDate = _cursor.getString(_cursorIndexOfRecordDate);
            final long _tmpRecordTime;
            _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
            _item = new SanwaBloodGlucoseEntity(_tmpId, _tmpStatus, _tmpUserId, _tmpDeviceName, _tmpDeviceSid, _tmpSequenceNo, _tmpBloodSugar, _tmpBloodTiming, _tmpSugarRange, _tmpBloodReason, _tmpRecordDate, _tmpRecordTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cleanup in finally runs whether the mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Blocking count for the second table, with the same user, device and inclusive recordTime
  // filter as the first count.
  @Override
  public long countArklayBloodGlucoses(final int userId, final String deviceName, final long measureDate) {
    final String _sql = "select count(*) from Arklay where userId = ? and deviceName = ? and recordTime >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindString(_argIndex, deviceName);
    _argIndex = 3;
    _statement.bindLong(_argIndex, measureDate);
    // Carries the same suspending-transaction and main-thread restrictions as the first count.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        // The count is read by position 0, the single column count(*) yields.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Second-table version of the device read; parameters arrive as measureDate, deviceName, userId
  // but bind as userId, deviceName, measureDate.
  @Override
  public Object getArklayBloodGlucosesByDevice(final long measureDate, final String deviceName, final int userId, final Continuation<? super List<ArklayBloodGlucoseEntity>> $completion) {
    final String _sql = "select * from Arklay where userId = ? and deviceName = ? and recordTime >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindString(_argIndex, deviceName);
    _argIndex = 3;
    _statement.bindLong(_argIndex, measureDate);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false keeps this read outside a transaction; the cancellation signal ties it to the caller's
    // coroutine.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ArklayBloodGlucoseEntity>>() {
      @Override
      @Nullable
      public List<ArklayBloodGlucoseEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeviceSid = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSid");
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "sequenceNo");
          final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
          final int _cursorIndexOfBloodTiming = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodTiming");
          final int _cursorIndexOfSugarRange = CursorUtil.getColumnIndexOrThrow(_cursor, "sugarRange");
          final int _cursorIndexOfBloodReason = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodReason");
          final int _cursorIndexOfRecordDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDate");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
          // An empty result gives an empty list here as well.
          final List<ArklayBloodGlucoseEntity> _result = new ArrayList<ArklayBloodGlucoseEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ArklayBloodGlucoseEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final String _tmpDeviceSid;
            // NULL deviceSid maps to null; the other string columns are read without a null check.
            if (_cursor.isNull(_cursorIndexOfDeviceSid)) {
              _tmpDeviceSid = null;
            } else {
              _tmpDeviceSid = _cursor.getString(_cursorIndexOfDeviceSid);
            }
            final String _tmpSequenceNo;
            _tmpSequenceNo = _cursor.getString(_cursorIndexOfSequenceNo);
            final String _tmpBloodSugar;
            _tmpBloodSugar = _cursor.getString(_cursorIndexOfBloodSugar);
            final String _tmpBloodTiming;
            _tmpBloodTiming = _cursor.getString(_cursorIndexOfBloodTiming);
            final int _tmpSugarRange;
            _tmpSugarRange = _cursor.getInt(_cursorIndexOfSugarRange);
            final String _tmpBloodReason;
            _tmpBloodReason = _cursor.getString(_cursorIndexOfBloodReason);
            final String _tmpRecordDate;
            _tmpRecordDate = _cursor.getString(_cursorIndexOfRecordDate);
            final long _tmpRecordTime;
            _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
            // Builds the second table's entity from the same twelve values in the same order.
            _item = new ArklayBloodGlucoseEntity(_tmpId, _tmpStatus, _tmpUserId, _tmpDeviceName, _tmpDeviceSid, _tmpSequenceNo, _tmpBloodSugar, _tmpBloodTiming, _tmpSugarRange, _tmpBloodReason, _tmpRecordDate, _tmpRecordTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the statement released even if building an entity throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // All of one user's readings in the second table from measureDate on; the bound is inclusive, so
  // a reading exactly at measureDate is returned.
  @Override
  public Object getArklayBloodGlucosesAfter(final long measureDate, final int userId, final Continuation<? super List<ArklayBloodGlucoseEntity>> $completion) {
    final String _sql = "select * from Arklay where userId = ? and recordTime >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Two placeholders: userId at 1, measureDate at 2, whatever the parameter order.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, measureDate);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ArklayBloodGlucoseEntity>>() {
      @Override
      @Nullable
      public List<ArklayBloodGlucoseEntity> call() throws Exception {
        // Runs the bound query once the callable is executed by Room.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeviceSid = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSid");
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "sequenceNo");
          final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
          final int _cursorIndexOfBloodTiming = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodTiming");
          final int _cursorIndexOfSugarRange = CursorUtil.getColumnIndexOrThrow(_cursor, "sugarRange");
          final int _cursorIndexOfBloodReason = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodReason");
          final int _cursorIndexOfRecordDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDate");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
          // Pre-sized to the cursor's row count, which is 0 when nothing matches.
          final List<ArklayBloodGlucoseEntity> _result = new ArrayList<ArklayBloodGlucoseEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ArklayBloodGlucoseEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final String _tmpDeviceSid;
            if (_cursor.isNull(_cursorIndexOfDeviceSid)) {
              _tmpDeviceSid = null;
            } else {
              _tmpDeviceSid = _cursor.getString(_cursorIndexOfDeviceSid);
            }
            final String _tmpSequenceNo;
            _tmpSequenceNo = _cursor.getString(_cursorIndexOfSequenceNo);
            final String _tmpBloodSugar;
            _tmpBloodSugar = _cursor.getString(_cursorIndexOfBloodSugar);
            final String _tmpBloodTiming;
            _tmpBloodTiming = _cursor.getString(_cursorIndexOfBloodTiming);
            final int _tmpSugarRange;
            _tmpSugarRange = _cursor.getInt(_cursorIndexOfSugarRange);
            final String _tmpBloodReason;
            _tmpBloodReason = _cursor.getString(_cursorIndexOfBloodReason);
            final String _tmpRecordDate;
            _tmpRecordDate = _cursor.getString(_cursorIndexOfRecordDate);
            final long _tmpRecordTime;
            _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
            // Each row becomes a new entity added in cursor order; the SQL has no ORDER BY, so
            // that order is whatever SQLite returns.
            _item = new ArklayBloodGlucoseEntity(_tmpId, _tmpStatus, _tmpUserId, _tmpDeviceName, _tmpDeviceSid, _tmpSequenceNo, _tmpBloodSugar, _tmpBloodTiming, _tmpSugarRange, _tmpBloodReason, _tmpRecordDate, _tmpRecordTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both resources are freed after the last row is read or on any failure.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list: every column maps to a long, int or string, so no type converters are
  // needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
