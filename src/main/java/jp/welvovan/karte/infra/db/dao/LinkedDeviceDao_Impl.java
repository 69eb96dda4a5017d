/*
 * Stores and reads paired-device rows of the LinkedDevice table through Room. The constructor
 * builds one insertion adapter that holds the insert statement and binds an entity's seven fields
 * in column order, and insertLinkedDevice runs that adapter inside a write transaction. The two
 * lookups bind userId and deviceModel into a pooled RoomSQLiteQuery and read at most the first row
 * into a LinkedDeviceEntity. They give null when nothing matches, and they always close the cursor
 * and release the query. Every method suspends through the Continuation the Kotlin caller passes,
 * so the result arrives when the coroutine resumes.
 */
package jp.welvovan.karte.infra.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import jp.welvovan.karte.infra.db.entity.LinkedDeviceEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LinkedDeviceDao_Impl implements LinkedDeviceDao {
  private final RoomDatabase __db;
  // Built once and reused for every insert, binding each entity into the same statement, so the
  // bind positions below must follow the column list of createQuery.
  private final EntityInsertionAdapter<LinkedDeviceEntity> __insertionAdapterOfLinkedDeviceEntity;

  public LinkedDeviceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLinkedDeviceEntity = new EntityInsertionAdapter<LinkedDeviceEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR ABORT, a row that breaks a constraint of the table makes the insert throw
        // instead of replacing or skipping, which is why saveLinkedDevice deletes the old row
        // first.
        return "INSERT OR ABORT INTO `LinkedDevice` (`userId`,`deviceModel`,`macAddress`,`pairing`,`lastSeqNo`,`createAt`,`updateAt`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final LinkedDeviceEntity entity) {
        // Positions 1 to 7 follow userId, deviceModel, macAddress, pairing, lastSeqNo, createAt,
        // updateAt; reordering one list without the other writes values into the wrong columns.
        statement.bindLong(1, entity.getUserId());
        statement.bindString(2, entity.getDeviceModel());
        statement.bindString(3, entity.getMacAddress());
        statement.bindLong(4, entity.getPairing());
        statement.bindLong(5, entity.getLastSeqNo());
        statement.bindLong(6, entity.getCreateAt());
        statement.bindLong(7, entity.getUpdateAt());
      }
    };
  }

  @Override
  public Object insertLinkedDevice(final LinkedDeviceEntity dto, final Continuation<? super Unit> $completion) {
    // The true flag marks the block as a transaction, so Room runs it on its transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped, and endTransaction in finally
        // rolls the insert back before the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLinkedDeviceEntity.insert(dto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getLinkedDevice(final int userId, final String deviceName, final Continuation<? super LinkedDeviceEntity> $completion) {
    // Only rows with pairing equal to 1 match, so an unpaired row for the same user and model
    // gives null; there is no ORDER BY, so with several matches the row taken is whichever SQLite
    // returns first.
    final String _sql = "select * from LinkedDevice where userId = ? and deviceModel = ? and pairing = 1";
    // The 2 is the number of placeholders; acquire takes the query from a shared pool, which is
    // why release in finally must run exactly once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindString(_argIndex, deviceName);
    // Lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a plain read, run outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LinkedDeviceEntity>() {
      @Override
      @Nullable
      public LinkedDeviceEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each lookup throws if the column is absent from the result, so a schema change that
          // drops or renames a column fails here instead of reading the wrong field.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfPairing = CursorUtil.getColumnIndexOrThrow(_cursor, "pairing");
          final int _cursorIndexOfLastSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeqNo");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createAt");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updateAt");
          final LinkedDeviceEntity _result;
          // Only the first row is read; an empty cursor gives null, which the Kotlin side sees as
          // a nullable LinkedDeviceEntity.
          if (_cursor.moveToFirst()) {
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpDeviceModel;
            _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            final String _tmpMacAddress;
            _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            final int _tmpPairing;
            _tmpPairing = _cursor.getInt(_cursorIndexOfPairing);
            final int _tmpLastSeqNo;
            _tmpLastSeqNo = _cursor.getInt(_cursorIndexOfLastSeqNo);
            final long _tmpCreateAt;
            _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdateAt;
            _tmpUpdateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
            _result = new LinkedDeviceEntity(_tmpUserId, _tmpDeviceModel, _tmpMacAddress, _tmpPairing, _tmpLastSeqNo, _tmpCreateAt, _tmpUpdateAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getLatestLinkedDevice(final int userId, final String deviceName, final Continuation<? super LinkedDeviceEntity> $completion) {
    // Same filter as getLinkedDevice, but ordering by rowid descending with limit 1 picks the
    // matching paired row with the highest rowid.
    final String _sql = "select * from LinkedDevice where userId = ? and deviceModel = ? and pairing = 1 order by rowid desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindString(_argIndex, deviceName);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LinkedDeviceEntity>() {
      @Override
      @Nullable
      public LinkedDeviceEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfPairing = CursorUtil.getColumnIndexOrThrow(_cursor, "pairing");
          final int _cursorIndexOfLastSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeqNo");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createAt");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updateAt");
          final LinkedDeviceEntity _result;
          // As in getLinkedDevice, no matching row gives a null result rather than an exception.
          if (_cursor.moveToFirst()) {
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpDeviceModel;
            _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            final String _tmpMacAddress;
            _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            final int _tmpPairing;
            _tmpPairing = _cursor.getInt(_cursorIndexOfPairing);
            final int _tmpLastSeqNo;
            _tmpLastSeqNo = _cursor.getInt(_cursorIndexOfLastSeqNo);
            final long _tmpCreateAt;
            _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdateAt;
            _tmpUpdateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
            _result = new LinkedDeviceEntity(_tmpUserId, _tmpDeviceModel, _tmpMacAddress, _tmpPairing, _tmpLastSeqNo, _tmpCreateAt, _tmpUpdateAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the statement goes back to the pool, so no open reader is
          // left on it.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The entity needs no type converters, so the list is empty.
    return Collections.emptyList();
  }
}
