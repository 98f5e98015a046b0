/*
 * Stores and reads operator rows and their input-field rows in SQLite through Room, implementing
 * OperatorsDao with suspending methods. Each public method builds or reuses a statement, hands a
 * Callable to CoroutinesRoom.execute and returns that result, which gives callers a suspend-style
 * API backed by Room's executors. Writes go through two insertion adapters and one shared delete
 * statement, all built once in the constructor, and every statement runs against the single
 * RoomDatabase held in __db. getOperators reads the matching operator rows and then calls
 * __fetchRelationshipInputField to attach input fields keyed by operator Id. Both reads happen
 * inside one transaction, so they see the same data.
 */
package com.lorvinor.olamoneyrest.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;

import com.lorvinor.olamoneyrest.database.entities.EntityInputField;
import com.lorvinor.olamoneyrest.database.entities.EntityOperator;
import com.lorvinor.olamoneyrest.database.entities.EntityOptions;
import com.lorvinor.olamoneyrest.database.entities.OperatorWithInputField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OperatorDaoImpl implements OperatorsDao {
  // The one database that every statement, transaction and executor call here runs against; the
  // adapters and the delete statement below are all bound to it.
  private final RoomDatabase __db;

  // Built once and reused for every insert into operator; bind fills the 14 placeholders in the
  // order of the column list.
  private final EntityInsertionAdapter<EntityOperator> __insertionAdapterOfEntityOperator;

  // Built once for inserts into input_field; bind fills 11 placeholders, and the last three come
  // from the nested options object.
  private final EntityInsertionAdapter<EntityInputField> __insertionAdapterOfEntityInputField;

  // Shared, reusable DELETE statement; callers must acquire it and release it after use so that
  // later callers can take it again.
  private final SharedSQLiteStatement __preparedStmtOfClearAllOperators;

  public OperatorDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntityOperator = new EntityInsertionAdapter<EntityOperator>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE deletes any existing row that conflicts on a unique or primary key
        // before inserting, and nullif turns an Id of 0 into NULL, so an operator with Id 0 is
        // inserted without an explicit key value while Id 5 binds as 5.
        return "INSERT OR REPLACE INTO `operator` (`Id`,`operator`,`imagePath`,`operatorDesc`,`operatorName`,`operatorStatusMsg`,`type`,`typeOfPlan`,`isBBPSTransaction`,`fetchRequirement`,`amountAllowed`,`minAmountLimit`,`state`,`city`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final androidx.sqlite.db.SupportSQLiteStatement statement,
          @NonNull final EntityOperator value) {
        // Binding order must match the column list above, with position 1 as Id and 14 as city;
        // shifting one index would store every later value in the wrong column.
        statement.bindLong(1, value.getId());
        // Each nullable string is split into two branches because an absent value has to be bound
        // through bindNull rather than bindString.
        if (value.getOperator() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getOperator());
        }
        if (value.getImagePath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getImagePath());
        }
        if (value.getOperatorDesc() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getOperatorDesc());
        }
        if (value.getOperatorName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getOperatorName());
        }
        if (value.getOperatorStatusMsg() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getOperatorStatusMsg());
        }
        if (value.getType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getType());
        }
        if (value.getTypeOfPlan() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getTypeOfPlan());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0; getOperators reads it back as true for any non-zero
        // value.
        _tmp = value.isBBPSTransaction() ? 1 : 0;
        statement.bindLong(9, _tmp);
        if (value.getFetchRequirement() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getFetchRequirement());
        }
        if (value.getAmountAllowed() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getAmountAllowed());
        }
        if (value.getMinAmountLimit() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getMinAmountLimit());
        }
        if (value.getState() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.getState());
        }
        if (value.getCity() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getCity());
        }
      }
    };
    this.__insertionAdapterOfEntityInputField = new EntityInsertionAdapter<EntityInputField>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `input_field` (`Id`,`operatorId`,`name`,`label`,`description`,`type`,`regExp`,`invalidationErrMsg`,`maxLength`,`minLength`,`mandatory`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final androidx.sqlite.db.SupportSQLiteStatement statement,
          @NonNull final EntityInputField value) {
        // Id goes through nullif like the operator Id, while operatorId is bound as a plain long
        // that links the field to the operator row whose Id matches, which is the key getOperators
        // groups by.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getOperatorId());
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        if (value.getLabel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getLabel());
        }
        if (value.getDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getDescription());
        }
        if (value.getType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getType());
        }
        if (value.getRegExp() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getRegExp());
        }
        if (value.getInvalidationErrMsg() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getInvalidationErrMsg());
        }
        // Options are flattened into three columns; getOptions must return non-null or binding
        // throws a NullPointerException, and the mandatory flag is stored as 1 or 0.
        final EntityOptions _tmpH = value.getOptions();
        statement.bindLong(9, _tmpH.getMaxLength());
        statement.bindLong(10, _tmpH.getMinLength());
        final int _tmp;
        _tmp = _tmpH.getMandatory() ? 1 : 0;
        statement.bindLong(11, _tmp);
      }
    };
    this.__preparedStmtOfClearAllOperators = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Targets only the operator table; input_field rows are not named in this statement.
        final String _query = "DELETE FROM operator";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column binds as a string, a long or a 0/1 integer, so no type converter
    // is involved.
    return Collections.emptyList();
  }

  @Override
  public Object insertOperators(final List<EntityOperator> operators,
      final Continuation<? super List<Long>> $completion) {
    // The true flag marks the work as a write transaction for Room's executor; the explicit begin,
    // mark and end inside mean the whole batch commits together, or, if any insert throws, none of
    // it does.
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id of each inserted entity in list order, so two operators give a
          // two-element list, and an empty input list yields an empty list.
          final List<Long> _result = __insertionAdapterOfEntityOperator.insertAndReturnIdsList(operators);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertInputFields(final List<EntityInputField> inputFields,
      final Continuation<? super List<Long>> $completion) {
    // Same pattern as insertOperators: every field in the list is written in one transaction, so a
    // failure partway rolls back the inserts made before it.
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfEntityInputField.insertAndReturnIdsList(inputFields);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * The operator insertion statement already replaces a conflicting row.
   */
  @Override
  public Object insertOrReplaceOperators(final List<EntityOperator> operators,
      final Continuation<? super List<Long>> $completion) {
    // Delegates entirely, so it returns the same row-id list and has the same single-transaction
    // behaviour.
    return insertOperators(operators, $completion);
  }

  @Override
  public Object getOperatorCount(final Continuation<? super Integer> $completion) {
    // Acquired from Room's statement pool with zero bind arguments; it is released in the finally
    // block below and must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM operator", 0);
    // The cancellation signal lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) yields one row, but if the cursor were empty the method would still return 0
          // rather than throw.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Database calls made while the lambda runs join this transaction, so an exception escaping the
  // default implementation rolls back all of its writes.
  @Override
  public Object insertOperatorsInTransaction(final List<EntityOperator> operators,
      final Continuation<? super List<Long>> $completion) {
    // Runs the interface's default implementation inside a single database transaction.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> OperatorsDao.DefaultImpls.insertOperatorsInTransaction(OperatorDaoImpl.this, operators, __cont), $completion);
  }

  @Override
  public Object getOperators(final String typeOfPlan, final String state, final String city,
      final Continuation<? super List<OperatorWithInputField>> $completion) {
    // Each filter uses =, so a null argument binds NULL, and because NULL = NULL is not true in
    // SQL that call returns an empty list.
    final String _sql = "SELECT * FROM operator WHERE typeOfPlan = ? AND state = ? AND city = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (typeOfPlan == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, typeOfPlan);
    }
    _argIndex = 2;
    if (state == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state);
    }
    _argIndex = 3;
    if (city == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, city);
    }
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<OperatorWithInputField>>() {
      @Override
      @NonNull
      public List<OperatorWithInputField> call() throws Exception {
        // The transaction keeps the operator rows and the later input_field query consistent with
        // each other; nothing is written, so marking it successful only ends it normally.
        __db.beginTransaction();
        try {
          final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, true, null);
          try {
            // getColumnIndexOrThrow fails at once if the result lacks an expected column, instead
            // of reading from a wrong index.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
            final int _cursorIndexOfOperator = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
            final int _cursorIndexOfImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
            final int _cursorIndexOfOperatorDesc = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "operatorDesc");
            final int _cursorIndexOfOperatorName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
            final int _cursorIndexOfOperatorStatusMsg = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "operatorStatusMsg");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTypeOfPlan = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typeOfPlan");
            final int _cursorIndexOfIsBBPSTransaction = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isBBPSTransaction");
            final int _cursorIndexOfFetchRequirement = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fetchRequirement");
            final int _cursorIndexOfAmountAllowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "amountAllowed");
            final int _cursorIndexOfMinAmountLimit = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "minAmountLimit");
            final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfCity = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            // Maps each operator Id to the list that will collect its input fields; the first pass
            // over the cursor only creates these keys.
            final LongSparseArray<ArrayList<EntityInputField>> _collectionOperatorId = new LongSparseArray<ArrayList<EntityInputField>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              // The containsKey check keeps a single list per Id even if the same Id appears in
              // more than one row.
              if (!_collectionOperatorId.containsKey(_tmpKey)) {
                _collectionOperatorId.put(_tmpKey, new ArrayList<EntityInputField>());
              }
            }
            // Rewinds to before the first row so the second loop's moveToNext starts again at row
            // one; without this the second pass would see no rows.
            _cursor.moveToPosition(-1);
            // Fills the lists in place: operators with Ids 7 and 9 start as {7: [], 9: []}, and
            // each input_field row with operatorId 7 or 9 is appended to the matching list.
            __fetchRelationshipInputField(_collectionOperatorId);
            // Presized to the row count, since each operator row produces exactly one result item.
            final List<OperatorWithInputField> _result = new ArrayList<OperatorWithInputField>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EntityOperator _tmpOperator;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpOperator1;
              if (_cursor.isNull(_cursorIndexOfOperator)) {
                _tmpOperator1 = null;
              } else {
                _tmpOperator1 = _cursor.getString(_cursorIndexOfOperator);
              }
              final String _tmpImagePath;
              if (_cursor.isNull(_cursorIndexOfImagePath)) {
                _tmpImagePath = null;
              } else {
                _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
              }
              final String _tmpOperatorDesc;
              if (_cursor.isNull(_cursorIndexOfOperatorDesc)) {
                _tmpOperatorDesc = null;
              } else {
                _tmpOperatorDesc = _cursor.getString(_cursorIndexOfOperatorDesc);
              }
              final String _tmpOperatorName;
              if (_cursor.isNull(_cursorIndexOfOperatorName)) {
                _tmpOperatorName = null;
              } else {
                _tmpOperatorName = _cursor.getString(_cursorIndexOfOperatorName);
              }
              final String _tmpOperatorStatusMsg;
              if (_cursor.isNull(_cursorIndexOfOperatorStatusMsg)) {
                _tmpOperatorStatusMsg = null;
              } else {
                _tmpOperatorStatusMsg = _cursor.getString(_cursorIndexOfOperatorStatusMsg);
              }
              final String _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              final String _tmpTypeOfPlan;
              if (_cursor.isNull(_cursorIndexOfTypeOfPlan)) {
                _tmpTypeOfPlan = null;
              } else {
                _tmpTypeOfPlan = _cursor.getString(_cursorIndexOfTypeOfPlan);
              }
              final boolean _tmpIsBBPSTransaction;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsBBPSTransaction);
              _tmpIsBBPSTransaction = _tmp != 0;
              final String _tmpFetchRequirement;
              if (_cursor.isNull(_cursorIndexOfFetchRequirement)) {
                _tmpFetchRequirement = null;
              } else {
                _tmpFetchRequirement = _cursor.getString(_cursorIndexOfFetchRequirement);
              }
              final String _tmpAmountAllowed;
              if (_cursor.isNull(_cursorIndexOfAmountAllowed)) {
                _tmpAmountAllowed = null;
              } else {
                _tmpAmountAllowed = _cursor.getString(_cursorIndexOfAmountAllowed);
              }
              final String _tmpMinAmountLimit;
              if (_cursor.isNull(_cursorIndexOfMinAmountLimit)) {
                _tmpMinAmountLimit = null;
              } else {
                _tmpMinAmountLimit = _cursor.getString(_cursorIndexOfMinAmountLimit);
              }
              final String _tmpState;
              if (_cursor.isNull(_cursorIndexOfState)) {
                _tmpState = null;
              } else {
                _tmpState = _cursor.getString(_cursorIndexOfState);
              }
              final String _tmpCity;
              if (_cursor.isNull(_cursorIndexOfCity)) {
                _tmpCity = null;
              } else {
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
              }
              _tmpOperator = new EntityOperator(_tmpId,_tmpOperator1,_tmpImagePath,_tmpOperatorDesc,_tmpOperatorName,_tmpOperatorStatusMsg,_tmpType,_tmpTypeOfPlan,_tmpIsBBPSTransaction,_tmpFetchRequirement,_tmpAmountAllowed,_tmpMinAmountLimit,_tmpState,_tmpCity);
              final ArrayList<EntityInputField> _tmpInputFieldCollection;
              final long _tmpKey_1;
              // The list attached is the same object taken from the map, so an operator with no
              // input fields gets an empty list rather than null.
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpInputFieldCollection = _collectionOperatorId.get(_tmpKey_1);
              final OperatorWithInputField _item = new OperatorWithInputField(_tmpOperator,_tmpInputFieldCollection);
              _result.add(_item);
            }
            // Marked successful only after every row has been built; an exception leaves it
            // unmarked and endTransaction then rolls it back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed and the pooled statement released before the outer finally ends
            // the transaction.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAllOperators(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The shared statement is taken here, and the outer finally releases it even when the
        // delete or the transaction fails, so the next caller can reuse it.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfClearAllOperators.acquire();
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows removed, for example 0 on an already
            // empty table.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllOperators.release(_stmt);
        }
      }
    }, $completion);
  }

  // Fills the lists in the given map with input_field rows whose operatorId is one of the map's
  // keys. Nothing is returned; the caller relies on those lists being changed in place.
  private void __fetchRelationshipInputField(
      @NonNull final LongSparseArray<ArrayList<EntityInputField>> _map) {
    // An empty map returns at once, which also avoids building an IN () clause with no
    // placeholders.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are fetched in batches to stay within SQLite's bind-argument limit.
    if (_map.size() > 999) {
      // Room's helper splits the map into smaller maps and calls back into this method with each
      // one, so the query path below only handles batches that fit the limit.
      androidx.room.util.RelationUtil.recursiveFetchLongSparseArray(_map, true, (newMap) -> {
        __fetchRelationshipInputField(newMap);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `Id`,`operatorId`,`name`,`label`,`description`,`type`,`regExp`,`invalidationErrMsg`,`maxLength`,`minLength`,`mandatory` FROM `input_field` WHERE `operatorId` IN (");
    final int _inputSize = _map.size();
    // Appends one ? per key, separated by commas; three keys, for example, give IN (?,?,?) and
    // three bind arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The query has no other parameters, so the argument count equals the key count.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order at positions 1 to n, matching the placeholders one
    // for one.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "operatorId");
      // If the result has no operatorId column, no row can be matched, so the lists are left as
      // they are.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed indexes are valid because the SELECT names its columns explicitly in this order,
      // with Id at 0 and mandatory at 10; changing that column list requires updating these.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfOperatorId = 1;
      final int _cursorIndexOfName = 2;
      final int _cursorIndexOfLabel = 3;
      final int _cursorIndexOfDescription = 4;
      final int _cursorIndexOfType = 5;
      final int _cursorIndexOfRegExp = 6;
      final int _cursorIndexOfInvalidationErrMsg = 7;
      final int _cursorIndexOfMaxLength = 8;
      final int _cursorIndexOfMinLength = 9;
      final int _cursorIndexOfMandatory = 10;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<EntityInputField> _tmpRelation = _map.get(_tmpKey);
        // Rows whose operatorId is not a key of this map are skipped instead of being added to a
        // missing list.
        if (_tmpRelation != null) {
          final EntityInputField _item_1;
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final long _tmpOperatorId;
          _tmpOperatorId = _cursor.getLong(_cursorIndexOfOperatorId);
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpLabel;
          if (_cursor.isNull(_cursorIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
          }
          final String _tmpDescription;
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final String _tmpRegExp;
          if (_cursor.isNull(_cursorIndexOfRegExp)) {
            _tmpRegExp = null;
          } else {
            _tmpRegExp = _cursor.getString(_cursorIndexOfRegExp);
          }
          final String _tmpInvalidationErrMsg;
          if (_cursor.isNull(_cursorIndexOfInvalidationErrMsg)) {
            _tmpInvalidationErrMsg = null;
          } else {
            _tmpInvalidationErrMsg = _cursor.getString(_cursorIndexOfInvalidationErrMsg);
          }
          // Rebuilds the nested options object from the three flattened columns, reversing the
          // insertion adapter's bind; mandatory reads as true for any non-zero value.
          final EntityOptions _tmpOptions;
          final int _tmpMaxLength;
          _tmpMaxLength = _cursor.getInt(_cursorIndexOfMaxLength);
          final int _tmpMinLength;
          _tmpMinLength = _cursor.getInt(_cursorIndexOfMinLength);
          final boolean _tmpIsMandatory;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfMandatory);
          _tmpIsMandatory = _tmp != 0;
          _tmpOptions = new EntityOptions(_tmpMaxLength,_tmpMinLength,_tmpIsMandatory);
          _item_1 = new EntityInputField(_tmpId,_tmpOperatorId,_tmpName,_tmpLabel,_tmpDescription,_tmpType,_tmpRegExp,_tmpInvalidationErrMsg,_tmpOptions);
          // Appending to the list from the map is what makes the new field visible to
          // getOperators, which holds references to these same lists.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
