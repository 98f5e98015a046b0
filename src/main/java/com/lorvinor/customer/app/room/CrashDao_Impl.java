/*
 * Data access for the app_crash table, with each operation run through CoroutinesRoom as a suspend
 * call that finishes through the given continuation. insert and delete run their prepared adapter
 * statements inside a write transaction, and getAll reads every row into AppCrash objects. All
 * statements are bound to the one RoomDatabase passed to the constructor.
 */
package com.lorvinor.customer.app.room;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CrashDao_Impl implements AppCrashDao {
  private final RoomDatabase database;

  /**
   * Holds the insert statement; the adapter binds each entity's fields to it.
   */
  private final EntityInsertionAdapter<AppCrash> insertionAdapter;

  /**
   * Deletes by primary key; only the id of the entity is used.
   */
  private final EntityDeletionOrUpdateAdapter<AppCrash> deletionAdapter;

  /**
   * Shared prepared statement that removes every row of app_crash.
   */
  private final SharedSQLiteStatement clearStatement;

  public CrashDao_Impl(@NonNull final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<AppCrash>(database) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next id; for example an
        // AppCrash with id 0 gets a new id, while one with id 5 is stored as 5, and OR ABORT fails
        // if row 5 already exists.
        return "INSERT OR ABORT INTO `app_crash` (`id`,`crashData`) VALUES (nullif(?, 0),?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final AppCrash entity) {
        statement.bindLong(1, entity.getId());
        // A null crashData binds NULL, which the NOT NULL column then rejects with a constraint
        // error.
        if (entity.getCrashData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCrashData());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AppCrash>(database) {
      @Override
      @NonNull
      protected String createQuery() {
        // If no row has the given id, nothing is deleted and no error is raised.
        return "DELETE FROM `app_crash` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final AppCrash entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      @NonNull
      protected String createQuery() {
        final String _query = "DELETE FROM app_crash";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final AppCrash crash, final Continuation<? super Long> continuation) {
    // The finally block always ends the transaction, even when the insert throws; in that case it is
    // not marked successful.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // The returned value is the rowid SQLite gave the new row, which is its id.
          Long _result = insertionAdapter.insertAndReturnId(crash);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AppCrash crash, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The count of deleted rows is discarded; callers only get Unit.
          deletionAdapter.handle(crash);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<AppCrash>> continuation) {
    final String _sql = "Select * from app_crash";
    // Takes a pooled query with zero bind arguments; it must be released, which the finally block
    // below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // False means the read runs outside a transaction.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<AppCrash>>() {
      @Override
      @NonNull
      public List<AppCrash> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Throws if the column is missing, rather than reading the wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCrashData = CursorUtil.getColumnIndexOrThrow(_cursor, "crashData");
          // Sized from the row count, so an empty table yields an empty list, never null.
          final List<AppCrash> _result = new ArrayList<AppCrash>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AppCrash _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCrashData;
            // The null check keeps getString from being called on a NULL cell.
            if (_cursor.isNull(_cursorIndexOfCrashData)) {
              _tmpCrashData = null;
            } else {
              _tmpCrashData = _cursor.getString(_cursorIndexOfCrashData);
            }
            _item = new AppCrash(_tmpId,_tmpCrashData);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs even when reading a row throws, so the cursor is always closed and _statement
          // released.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty list: this DAO needs no type converters.
    return Collections.emptyList();
  }
}
