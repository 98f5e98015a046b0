/*
 * Runs the tag data-access operations on a Room database with fixed SQL against the `tags` table:
 * insert one row, delete all rows, or delete the rows of given campaign ids. Each write first
 * asserts that the caller is not inside a suspending transaction, then runs in its own
 * transaction. The insert adapter and the delete-all statement are built once in the constructor
 * and reused, while the delete-by-ids statement is compiled on each call.
 */
package com.lorvinor.communicationhub.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvinor.communicationhub.entity.Tags;

import java.util.Collections;
import java.util.List;

public final class TagDaoImpl implements TagDao {
    private final RoomDatabase __db;

    /**
     * Binds a Tags object to the three insert placeholders in column order.
     */
    private final EntityInsertionAdapter<Tags> __insertionAdapterOfTag;

    private final SharedSQLiteStatement __preparedStmtOfClearTags;

    public TagDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTag = new EntityInsertionAdapter<Tags>(__db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation throws, so insert never marks its
                // transaction successful and the row is not kept.
                return "INSERT OR ABORT INTO `tags` (`id`,`tag`,`campaign_id`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Tags value) {
                // Each null field is bound as SQL NULL; indexes are 1-based and follow the order
                // id, tag, campaign_id.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                if (value.getTag() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTag());
                }
                if (value.getCampaignId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getCampaignId());
                }
            }
        };
        // Caches one compiled DELETE that callers take with acquire and give back with release.
        this.__preparedStmtOfClearTags = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM tags";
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
    public void removeAllTags() {
        __db.assertNotSuspendingTransaction();
        // Released in the finally below, so the cached statement goes back even if the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearTags.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Without this mark, endTransaction rolls the delete back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearTags.release(_stmt);
        }
    }

    @Override
    public void insert(Tags tag) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfTag.insert(tag);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void removeTags(List<String> campaignIds) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM tags WHERE campaign_id IN (");
        final int _inputSize = campaignIds.size();
        // One placeholder per id, so three ids give "DELETE FROM tags WHERE campaign_id IN
        // (?,?,?)".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on each call because the SQL text changes with the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : campaignIds) {
            // A null id binds NULL, and since NULL never compares equal to a value, it deletes no
            // row.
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
}
