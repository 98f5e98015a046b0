/*
 * Runs the validator data-access operations on a Room database against the `validator` table,
 * which holds each campaign's valid and show time windows. Writes (insert one row, delete all
 * rows, delete by campaign ids) each assert that no suspending transaction is active and then run
 * in their own transaction. getValidatorsCampaignsId returns an RxJava Observable of the ids whose
 * valid_to lies in the past. Room re-runs that query whenever the table is written through this
 * database.
 */
package com.lorvinor.communicationhub.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvinor.communicationhub.entity.Validator;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ValidatorDaoImpl implements ValidatorDao {
    private final RoomDatabase __db;

    /**
     * Binds a Validator object to the six insert placeholders in column order.
     */
    private final EntityInsertionAdapter<Validator> __insertionAdapterOfValidator;

    private final SharedSQLiteStatement __preparedStmtOfClearValidators;

    public ValidatorDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfValidator = new EntityInsertionAdapter<Validator>(__db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation throws and insert's transaction is rolled
                // back.
                return "INSERT OR ABORT INTO `validator` (`id`,`campaign_id`,`valid_from`,`valid_to`,`show_from`,`show_to`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Validator value) {
                // Null fields are bound as SQL NULL. The time fields are bound as longs, and the
                // expiry query reads valid_to as epoch milliseconds.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                if (value.getCampaignId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getCampaignId());
                }
                if (value.getValidFrom() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getValidFrom());
                }
                if (value.getValidTo() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, value.getValidTo());
                }
                if (value.getShowFrom() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, value.getShowFrom());
                }
                if (value.getShowTo() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, value.getShowTo());
                }
            }
        };
        // Caches one compiled DELETE that callers take with acquire and give back with release.
        this.__preparedStmtOfClearValidators = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM validator";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list because every column is bound as a long or a string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(Validator validator) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfValidator.insert(validator);
            // Only after this mark does endTransaction commit the insert.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void removeValidators(List<String> campaignIds) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM validator WHERE campaign_id IN (");
        final int _inputSize = campaignIds.size();
        // One placeholder per id, so two ids give "DELETE FROM validator WHERE campaign_id IN
        // (?,?)".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled on each call because the placeholder count follows the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : campaignIds) {
            // A null id binds NULL, which matches no row.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Observable<List<String>> getValidatorsCampaignsId() {
        // strftime('%s','now') gives the current Unix time in seconds, and times 1000 gives
        // milliseconds. At 100 s a row with valid_to 99999 is returned, but one with 100000 is
        // not. Rows whose valid_to is NULL are never returned.
        final String _sql = "SELECT campaign_id FROM validator WHERE valid_to < strftime('%s','now') * 1000";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The observable runs the query on subscribe and again after each invalidation of the
        // "validator" table. "now" is read only when the query runs, so a row that passes its
        // valid_to with no table change is reported at the next run.
        return RxRoom.createObservable(__db, false, new String[] {"validator"}, new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // The cursor is read directly without a copy, with no cancellation signal.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        // A NULL campaign_id becomes a null element instead of being skipped.
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getString(0);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even if reading a row throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The same pooled query serves every re-run, so it is returned to Room's pool only
                // when the callable is finalized.
                _statement.release();
            }
        });
    }

    @Override
    public void removeAllValidator() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally, so the cached statement is
        // returned even on failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearValidators.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearValidators.release(_stmt);
        }
    }
}
