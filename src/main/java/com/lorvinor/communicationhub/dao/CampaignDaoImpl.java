/*
 * Reads and writes the campaign table through Room, joining validator and tags rows when deciding
 * which campaigns to return. Each write runs its SQL inside a database transaction on the calling
 * thread. It uses either a shared statement set up once in the constructor or a statement compiled
 * per call when the number of IN placeholders follows a list argument. getCampaignValidators and
 * the two count methods run at once and close their cursor before returning. Every method
 * returning an Observable builds and binds its statement up front, then hands a Callable to
 * RxRoom, which runs it again whenever campaign, validator or tags change. Those queries keep only
 * campaigns with dirty equal to 'never' and a validator row whose valid_from/valid_to window holds
 * the current time in milliseconds; the methods named InApp also require the show_from/show_to
 * window.
 */
package com.lorvinor.communicationhub.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.lorvinor.communicationhub.entity.Campaign;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class CampaignDaoImpl implements CampaignDao {
    /**
     * Every method calls assertNotSuspendingTransaction() on this handle before touching the
     * database. The write methods run their statement between beginTransaction() and
     * endTransaction(), and setTransactionSuccessful() is reached only when the statement returns
     * normally.
     */
    private final RoomDatabase __db;

    /**
     * Owns the INSERT OR ABORT statement text and the binder that copies one Campaign into its
     * nine placeholders; insert() is its only caller in this class, and it always runs inside the
     * transaction insert() opens.
     */
    private final EntityInsertionAdapter<Campaign> __insertionAdapterOfCampaign2;

    /**
     * Shared statement that deletes every campaign row; removeAllCampaigns() acquires it, runs it
     * and releases it on each call, so the same statement object is handed out again on later
     * calls.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearCampaigns;

    /**
     * Holds an UPDATE, not a DELETE: it sets read to 1 for one campaign_id whose read is still 0.
     * updateCampaign() is the only method that acquires it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteCampaign;

    /**
     * Holds an UPDATE that sets seen to 1 on each campaign linked through the tags table to one
     * tag value; removeCampaignsByTag() is its only user, and no campaign row is removed by it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByTag;

    /**
     * Builds the insertion adapter and the three shared statements once, all tied to the same
     * RoomDatabase. Their SQL is supplied only through createQuery(), so editing a query text here
     * changes every later call of the method that uses that holder.
     */
    public CampaignDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCampaign2 = new EntityInsertionAdapter<Campaign>(__db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a row that breaks a constraint on campaign makes this statement
                // fail with an error, and nothing from it is written. Earlier changes in an
                // enclosing transaction are not undone by the abort itself. The column list fixes
                // the placeholder order that bind() fills.
                return "INSERT OR ABORT INTO `campaign` (`campaign_id`,`data`,`dirty`,`priority`,`time`,`request_id`,`request_type`,`read`,`seen`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            // Binds one Campaign in the column order of the INSERT: 1 campaign_id, 2 data, 3
            // dirty, 4 priority, 5 time, 6 request_id, 7 request_type, 8 read, 9 seen. Moving a
            // column in the SQL text means moving its bind here.
            @Override
            public void bind(SupportSQLiteStatement stmt, Campaign value) {
                // Each nullable String column follows the same rule: a null getter result is bound
                // with bindNull instead of bindString, which does not accept null, so a Campaign
                // with a null data field is stored with data NULL.
                if (value.getCampaign_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCampaign_id());
                }
                if (value.getData() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getData());
                }
                if (value.getDirty() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDirty());
                }
                // priority is bound with bindLong and has no null branch, so this adapter always
                // writes a number into column 4.
                stmt.bindLong(4, value.getPriority());
                // time goes through a null check before bindLong, so a Campaign without a time is
                // stored with time NULL; the Observable queries later read that NULL back as a
                // null Long.
                if (value.getTime() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getTime());
                }
                if (value.getRequestId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getRequestId());
                }
                if (value.getRequestType() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getRequestType());
                }
                // read and seen are bound straight as numbers with no null branch, so every
                // inserted row starts with a concrete value in both columns, which the UPDATE
                // statements later test with read = 0 and seen = 0.
                stmt.bindLong(8, value.getRead());
                stmt.bindLong(9, value.getSeen());
            }
        };
        // The DELETE has no WHERE clause and no placeholders, so nothing is bound before it runs;
        // it empties campaign but leaves validator and tags rows untouched.
        this.__preparedStmtOfClearCampaigns = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM campaign";
                return _query;
            }
        };
        // The read = 0 condition makes a repeat call harmless: for a campaign whose read is
        // already 1 the statement matches no row and executeUpdateDelete() reports 0 changed rows.
        this.__preparedStmtOfDeleteCampaign = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE campaign SET read = 1 WHERE campaign_id = (?) AND read = 0";
                return _query;
            }
        };
        // The subquery collects every campaign_id that has a tags row equal to the bound tag. With
        // tags rows (c1,'x'), (c2,'x'), (c3,'y') and the tag 'x', only c1 and c2 get seen = 1, and
        // only if their seen was 0. A NULL tag matches no row, since tag = NULL is never true.
        this.__preparedStmtOfDeleteByTag = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE campaign SET seen = 1 WHERE campaign_id IN (SELECT campaign_id\n    FROM tags\n    WHERE tag = (?))\n    AND seen = 0;\n";
                return _query;
            }
        };
    }

    /**
     * Returns Collections.emptyList(), a shared immutable list with no elements, so a caller that
     * tries to add to the result gets an UnsupportedOperationException.
     */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }

    /**
     * Inserts one row through the OR ABORT adapter. A constraint failure propagates out of insert() and
     * skips setTransactionSuccessful(), while endTransaction() still runs in finally.
     */
    @Override
    public void insert(final Campaign campaign) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCampaign2.insert(campaign);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes every campaign row inside one transaction; on an empty table the DELETE simply
     * changes nothing. Each Observable query in this class lists campaign among its watched
     * tables, so a committed delete makes them re-run and emit lists without the removed
     * campaigns.
     */
    @Override
    public void removeAllCampaigns() {
        __db.assertNotSuspendingTransaction();
        // acquire() is taken before beginTransaction(), and its matching release() sits in finally,
        // so every call pairs one acquire() with one release() even when executeUpdateDelete() throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearCampaigns.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearCampaigns.release(_stmt);
        }
    }

    /**
     * Sets read to 1 for the campaign whose campaign_id equals the argument, and only while its
     * read is still 0. The comparison uses =, so passing null binds NULL and updates nothing,
     * unlike getCampaignCount(), which uses IS and does match NULL ids.
     */
    @Override
    public void updateCampaign(final String campaignId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCampaign.acquire();
        // The argument is bound on the acquired statement before beginTransaction(), so the
        // transaction spans only executeUpdateDelete(); endTransaction() and release() in finally
        // run whether the update succeeds or throws.
        if (campaignId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, campaignId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteCampaign.release(_stmt);
        }
    }

    /**
     * Marks as seen each campaign carrying the given tag through the tags table; rows already at
     * seen = 1 are skipped by the AND seen = 0 condition. The tags table itself is not modified,
     * and a campaign without any tags row is never touched.
     */
    @Override
    public void removeCampaignsByTag(final String tags) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTag.acquire();
        if (tags == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, tags);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByTag.release(_stmt);
        }
    }

    /**
     * Deletes the campaign rows whose campaign_id is in the list, in one transaction. A null list
     * throws NullPointerException at size() before any SQL runs. Ids not present are ignored, and
     * a duplicate id only repeats a value inside IN without deleting more. A null element is bound
     * as NULL, which IN never matches.
     */
    @Override
    public void removeCampaigns(final List<String> campaignIds) {
        __db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM campaign WHERE campaign_id IN (");
        final int _inputSize = campaignIds.size();
        // appendPlaceholders writes one comma-separated question mark per element: for
        // ["a","b","c"] the SQL becomes DELETE FROM campaign WHERE campaign_id IN (?,?,?) and the
        // loop below binds a, b and c at indexes 1, 2 and 3. For an empty list the text ends in IN
        // (), which SQLite accepts and which matches no row.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // A statement is compiled on every call instead of a shared one, because its placeholder
        // count follows the list size; the binding loop walks the list in order so that index k
        // holds the k-th id.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : campaignIds) {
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

    /**
     * Sets seen to 1 on each listed campaign whose seen is still 0; it builds its SQL the same way
     * as removeCampaigns() but removes no row. The list rules match: a null list throws at size(),
     * an empty list yields IN () and changes nothing, and null elements never match.
     */
    @Override
    public void removeStaleCampaigns(final List<String> campaignIds) {
        __db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE campaign SET seen = 1 WHERE campaign_id IN (");
        final int _inputSize = campaignIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND seen = 0");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : campaignIds) {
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

    /**
     * Looks up campaign_id, request_type and request_id for each listed campaign and returns one
     * CampaignRequestKey per matching row. Unknown ids produce no entry, and a duplicate id in the
     * argument does not duplicate a row. With no ORDER BY the result follows whatever order SQLite
     * returns, not the argument order. It runs synchronously, outside any transaction opened here.
     */
    @Override
    public java.util.List<com.lorvinor.communicationhub.models.CampaignRequestKey> getCampaignValidators(
        final List<String> campaignIds
    ) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT campaign_id, request_type, request_id FROM campaign WHERE campaign_id IN (");
        final int _inputSize = campaignIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The count passed to acquire() must equal the number of placeholders appended above; here
        // it is just the list size, so three ids give a query with three arguments, bound at 1 to
        // 3.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize);
        int _argIndex = 1;
        for (String _item : campaignIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The transaction check is made only after the SQL is built and bound, right before the
        // cursor is opened; DBUtil.query returns a cursor positioned before the first row, which
        // the loop then advances row by row.
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // getCount() sizes the ArrayList to the number of result rows up front; an empty
            // result gives a zero-capacity list, and the method then returns that empty list
            // rather than null.
            final java.util.List<com.lorvinor.communicationhub.models.CampaignRequestKey> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignRequestKey>(
                _cursor.getCount()
            );
            while (_cursor.moveToNext()) {
                final com.lorvinor.communicationhub.models.CampaignRequestKey _item_1;
                final String _tmpCampaignId;
                if (_cursor.isNull(0)) {
                    _tmpCampaignId = null;
                } else {
                    _tmpCampaignId = _cursor.getString(0);
                }
                final String _tmpRequestType;
                if (_cursor.isNull(1)) {
                    _tmpRequestType = null;
                } else {
                    _tmpRequestType = _cursor.getString(1);
                }
                final String _tmpRequestId;
                if (_cursor.isNull(2)) {
                    _tmpRequestId = null;
                } else {
                    _tmpRequestId = _cursor.getString(2);
                }
                // Column indexes are fixed by the SELECT list: 0 is campaign_id, 1 is request_type
                // and 2 is request_id, and the constructor receives them in that same order, so
                // reordering the SELECT means changing both the getString indexes and this call.
                _item_1 = new com.lorvinor.communicationhub.models.CampaignRequestKey(_tmpCampaignId,
                    _tmpRequestType, _tmpRequestId);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released in finally, so both happen even when
            // mapping a row throws; the statement is not touched again in this method after
            // release().
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Emits, and emits again on any change to campaign, validator or tags, each campaign with
     * dirty = 'never' that has at least one tags row and at least one validator row whose
     * valid_from/valid_to window holds the current time. No tag argument narrows the result, and
     * the show window is not checked.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getRuleCampaigns(
    ) {
        // The comma-separated FROM acts as an inner join on campaign_id, so a campaign with no
        // validator row or no tags row never appears. A campaign with 2 validator rows and 3 tags
        // rows yields 6 joined rows before GROUP BY folds them into one, and it passes if any one
        // of its validator rows is inside the window. Higher priority comes first, and within
        // equal priority the larger time.
        final String _sql = "SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time\n"
            + "    FROM campaign , validator , tags\n"
            + "    WHERE campaign.campaign_id = validator.campaign_id\n"
            + "    AND campaign.campaign_id = tags.campaign_id\n"
            + "    AND campaign.dirty = 'never'\n"
            + "    AND validator.valid_from < strftime('%s','now') * 1000\n"
            + "    AND validator.valid_to > strftime('%s','now') * 1000\n"
            + "    GROUP BY campaign.campaign_id\n"
            + "    ORDER BY campaign.priority DESC,\n"
            + "    campaign.time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // RxRoom.createObservable runs the Callable on subscription and again each time Room
        // reports a change to one of the listed tables. The array must name every table the SQL
        // reads, or changes there would not trigger a new emission. The passage of time alone
        // triggers nothing, so a campaign whose valid_to passes stays in the last list until a
        // table changes. The false argument means call() is not wrapped in a transaction.
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                // Only the cursor is per call. The statement built above outlives call() and is
                // handed to release() in finalize, not in this finally block.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Each call() runs the same bound statement again and builds a new list, so
                    // every emission is an independent snapshot of the tables at that moment.
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        // read is fetched as a nullable Integer and then turned into a Boolean: a
                        // stored 0 gives false, 1 or any other non-zero value such as 2 gives
                        // true, and NULL gives null, so CampaignMessageRecord can receive a null
                        // read.
                        final Boolean _tmpRead;
                        final Integer _tmp;
                        if (_cursor.isNull(2)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(2);
                        }
                        if (_tmp == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp != 0;
                        }
                        // time keeps NULL as a null Long instead of 0, so a caller can tell an
                        // absent time from a zero one.
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns the valid, currently showable campaigns that have no tags row with any of the given
     * tags, so the list works as an exclusion list. A campaign still needs at least one tags row
     * of its own to survive the join. For tags ["x"], a campaign tagged x and y is dropped, while
     * one tagged only y is kept.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getAllMatchingInAppCampaigns(
        final List<String> tags) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        // NOT IN against a subquery: if some tags row matching the list had a NULL campaign_id,
        // the subquery would contain NULL and NOT IN would be unknown for every campaign, so
        // nothing would be emitted. The inner GROUP BY only removes repeated ids and does not
        // change which ids are excluded.
        _stringBuilder.append("    WHERE campaign.campaign_id NOT IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        // An empty tags list builds IN (), so the subquery is empty, NOT IN excludes nothing, and
        // the method emits the same campaigns as getInAppCampaigns().
        final int _inputSize = tags.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        // strftime('%s','now') is the current Unix time in whole seconds; multiplying by 1000
        // compares it against columns holding milliseconds. At 1000 seconds past the epoch the
        // bound is 1,000,000, so a validator with valid_from 999,999 and valid_to 1,000,001
        // passes, while one with valid_from equal to 1,000,000 fails, because both tests are
        // strict.
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        // The show_from/show_to pair is a second window tested on the same joined validator row as
        // valid_from/valid_to, so one validator row must satisfy all four bounds; a row with only
        // the valid window open and another with only the show window open do not combine.
        _stringBuilder.append("    AND validator.show_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        // The tags placeholders are the only ones in this query, so the argument count is the list
        // size, and the binding loop fills indexes 1 to n in list order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize);
        int _argIndex = 1;
        for (String _item : tags) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The arguments are bound once, outside call(), so every later emission uses the tag list
        // given when the Observable was created; querying other tags needs a new call and a new
        // Observable.
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                // call() runs on the scheduler RxRoom uses for the query, not necessarily on the
                // thread that created the Observable; the cursor it opens is always closed in
                // finally before the list is emitted.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_1;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp_1;
                        if (_cursor.isNull(2)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(2);
                        }
                        if (_tmp_1 == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp_1 != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_1 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Same exclusion rule as getAllMatchingInAppCampaigns(): emits campaigns with no tags row
     * among the given tags, ordered by priority then time. It checks only the valid_from/valid_to
     * window, so a campaign outside its show window but inside its valid window is still emitted.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getAllMatchingRuleCampaigns(
        final List<String> tags) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE campaign.campaign_id NOT IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize = tags.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        // The query holds one placeholder per tag and nothing else, so n tags give n arguments,
        // bound at 1 to n.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize);
        int _argIndex = 1;
        for (String _item : tags) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_1;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp;
                        if (_cursor.isNull(2)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(2);
                        }
                        if (_tmp == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_1 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits currently showable campaigns that pass three tag tests together: at least one tags row
     * is in tags, the number of tags rows whose tag is in tagsIncluded equals value, and no tags
     * row is in tagsExcluded. Along with dirty = 'never', both the valid and the show window must
     * hold on one validator row.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getMandatoryMatchingInAppCampaigns(
        final List<String> tags, final List<String> tagsIncluded, final int value,
        final List<String> tagsExcluded) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        // This outer filter applies to the joined tags row, so a campaign survives only if at
        // least one of its own tags rows has a tag from the first list; an empty first list gives
        // IN () and the method emits nothing.
        _stringBuilder.append("    WHERE tags.tag IN (");
        final int _inputSize = tags.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize_1 = tagsIncluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id");
        _stringBuilder.append("\n");
        // HAVING counts, per campaign, the tags rows whose tag is in tagsIncluded and keeps the
        // campaign only when that count equals the bound value. With tagsIncluded [a,b] and value
        // 2, a campaign tagged a, b and c counts 2 and passes, while one tagged only a counts 1
        // and fails. A value of 0 never passes, since a group exists only when a row matched;
        // duplicate tags rows each count.
        _stringBuilder.append("    HAVING count(*) = (");
        _stringBuilder.append("?");
        _stringBuilder.append("))");
        _stringBuilder.append("\n");
        // The exclusion subquery drops any campaign with at least one tags row in tagsExcluded; an
        // empty excluded list builds NOT IN () and drops nothing.
        _stringBuilder.append("    AND campaign.campaign_id NOT IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize_2 = tagsExcluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        // Placeholders appear in the text as tags, tagsIncluded, the single HAVING value, then
        // tagsExcluded, so the capacity is their sum plus one. With tags [t1,t2], tagsIncluded
        // [a,b,c] and tagsExcluded [x], the capacity is 2 + 1 + 3 + 1 = 7: t1 and t2 go to 1 and
        // 2, a to c to 3 to 5, value to 6 and x to 7.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 1 + _inputSize_1 + _inputSize_2);
        int _argIndex = 1;
        for (String _item : tags) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Each group's start index is recomputed from the sizes of the groups that precede it in
        // the SQL text; moving a group within the text requires moving its start formula here as
        // well.
        _argIndex = 1 + _inputSize;
        for (String _item_1 : tagsIncluded) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, value);
        // The HAVING value takes exactly one index, so the excluded tags start one past it, at 2
        // plus the sizes of the two earlier lists.
        _argIndex = 2 + _inputSize + _inputSize_1;
        for (String _item_2 : tagsExcluded) {
            if (_item_2 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_2);
            }
            _argIndex++;
        }
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_3;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp_1;
                        if (_cursor.isNull(2)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(2);
                        }
                        if (_tmp_1 == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp_1 != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_3 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_3);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Counts campaign rows with the given id. IS, unlike =, treats NULL as a comparable value: a
     * null argument counts rows whose campaign_id is NULL, and a non-null id counts exact matches.
     */
    @Override
    public long getCampaignCount(final String campaignId) {
        final String _sql = "SELECT COUNT(*) FROM campaign WHERE campaign_id IS (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (campaignId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, campaignId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            // COUNT(*) without GROUP BY yields one row even on an empty table, holding 0, so
            // moveToFirst() normally succeeds; the else branch returns 0 if no row comes back at
            // all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts rows whose data column equals the given string as a whole, compared with IS so that
     * null counts rows with NULL data; a data value that merely contains the argument is not
     * counted.
     */
    @Override
    public long getCampaignCountByData(final String data) {
        final String _sql = "SELECT COUNT(*) FROM campaign WHERE data IS (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (data == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, data);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Sets dirty to newDirty for one campaign, but only if its current dirty is among dirtyValues.
     * For newDirty 'x', campaignId 'c1' and dirtyValues ['a','b'], row c1 changes only when its
     * dirty is a or b. An empty dirtyValues builds IN () and changes nothing; campaignId uses =,
     * so null updates nothing. The Observable queries require dirty = 'never', so this value
     * decides whether a campaign can appear in them.
     */
    @Override
    public void markDirty(final String newDirty, final String campaignId,
        final List<String> dirtyValues) {
        __db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE campaign SET dirty = (");
        _stringBuilder.append("?");
        _stringBuilder.append(") WHERE campaign_id = (");
        _stringBuilder.append("?");
        _stringBuilder.append(") AND dirty IN (");
        final int _inputSize = dirtyValues.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        if (newDirty == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, newDirty);
        }
        // The two fixed placeholders come first in the text, so newDirty sits at 1 and campaignId
        // at 2, and the list values start at 3: two dirty values fill indexes 3 and 4.
        _argIndex = 2;
        if (campaignId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, campaignId);
        }
        _argIndex = 3;
        for (String _item : dirtyValues) {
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

    /**
     * Same three tag tests as the four-argument getMandatoryMatchingInAppCampaigns(): a tag in
     * tags, exactly value matches in tagsIncluded, none in tagsExcluded. Only the valid window is
     * checked here; show_from and show_to are not used.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getMandatoryMatchingRuleCampaigns(
        final List<String> tags, final List<String> tagsIncluded, final int value,
        final List<String> tagsExcluded) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tags.tag IN (");
        final int _inputSize = tags.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize_1 = tagsIncluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    HAVING count(*) = (");
        _stringBuilder.append("?");
        _stringBuilder.append("))");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id NOT IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize_2 = tagsExcluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        String _sql = _stringBuilder.toString();
        // The placeholder layout is tags, tagsIncluded, the HAVING value, then tagsExcluded; for
        // sizes 1, 2 and 2 the capacity is 1 + 1 + 2 + 2 = 6, with the value at index 4 and the
        // excluded tags at 5 and 6.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 1 + _inputSize_1 + _inputSize_2);
        int _argIndex = 1;
        for (String _item : tags) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize;
        for (String _item_1 : tagsIncluded) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, value);
        _argIndex = 2 + _inputSize + _inputSize_1;
        for (String _item_2 : tagsExcluded) {
            if (_item_2 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_2);
            }
            _argIndex++;
        }
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_3;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp_1;
                        if (_cursor.isNull(2)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(2);
                        }
                        if (_tmp_1 == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp_1 != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_3 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_3);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Keeps campaigns whose count of tags rows with a tag in tags equals tagsTobeIncluded, with
     * only the valid window checked. For tags [a,b,c] and 1, a campaign tagged a and x passes and
     * one tagged a and b fails, so the number is an exact match count, not a minimum. There is no
     * outer tag filter, so the joined tags row can be any of the campaign's tags.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getAnyMatchingRuleCampaigns(
        final List<String> tags, final int tagsTobeIncluded) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE campaign.campaign_id IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize = tags.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    HAVING count(*) = (");
        _stringBuilder.append("?");
        _stringBuilder.append("))");
        _stringBuilder.append("\n");
        // With no GROUP BY campaign.campaign_id, only DISTINCT removes join duplicates: a campaign
        // with 2 validator rows and 3 tags rows gives 6 joined rows with identical selected
        // columns, and DISTINCT keeps one. Adding a validator or tags column to the SELECT list
        // would let those duplicates through.
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC;");
        _stringBuilder.append("\n");
        final String _sql = _stringBuilder.toString();
        // One placeholder per tag plus one for the count: n tags occupy 1 to n and
        // tagsTobeIncluded goes to n + 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + _inputSize);
        int _argIndex = 1;
        for (String _item : tags) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, tagsTobeIncluded);
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_1;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp;
                        if (_cursor.isNull(2)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(2);
                        }
                        if (_tmp == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_1 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Form without an exclusion list: a campaign needs at least one tags row in tags and exactly
     * tagsIncludedCount tags rows in tagsIncluded, checked against the valid window only. With
     * tags [a], tagsIncluded [b,c] and a count of 2, a campaign tagged a, b and c passes, while
     * one tagged b and c but not a fails the outer filter.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getMandatoryMatchingRuleCampaigns(
        final List<String> tags, final List<String> tagsIncluded, final int tagsIncludedCount) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tags.tag IN (");
        final int _inputSize = tags.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize_1 = tagsIncluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    HAVING count(*) = (");
        _stringBuilder.append("?");
        _stringBuilder.append("))");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        // tags take indexes 1 to n, tagsIncluded the next m, and the count the single index after
        // them: for [a] and [b,c] that is a at 1, b and c at 2 and 3, and the count at 4.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 1 + _inputSize_1);
        int _argIndex = 1;
        for (String _item : tags) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize;
        for (String _item_1 : tagsIncluded) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, tagsIncludedCount);
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_2;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp_1;
                        if (_cursor.isNull(2)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(2);
                        }
                        if (_tmp_1 == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp_1 != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_2 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_2);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * InApp counterpart of the three-argument rule query above, adding the show_from/show_to
     * window. The int, named tagsNotIncluded, is bound to the HAVING placeholder, so it acts as
     * the required number of tagsIncluded matches rather than as a list of tags to leave out.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getMandatoryMatchingInAppCampaigns(
        final List<String> tags, final List<String> tagsIncluded, final int tagsNotIncluded) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tags.tag IN (");
        final int _inputSize = tags.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize_1 = tagsIncluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    HAVING count(*) = (");
        _stringBuilder.append("?");
        _stringBuilder.append("))");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 1 + _inputSize_1);
        int _argIndex = 1;
        for (String _item : tags) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize;
        for (String _item_1 : tagsIncluded) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, tagsNotIncluded);
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_2;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp_1;
                        if (_cursor.isNull(2)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(2);
                        }
                        if (_tmp_1 == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp_1 != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_2 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_2);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Keeps campaigns whose count of tags rows in tags equals value and that have no tags row in
     * tagsExcluded, with only the valid window checked. No outer tag filter applies, so the two
     * subqueries alone decide tag eligibility. For tags [a,b], value 2 and tagsExcluded [x], a
     * campaign tagged a and b passes, while one tagged a, b and x is dropped.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getAnyMatchingRuleCampaigns(
        final List<String> tags, final int value, final List<String> tagsExcluded) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE campaign.campaign_id IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize = tags.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    HAVING count(*) = (");
        _stringBuilder.append("?");
        _stringBuilder.append("))");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id NOT IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize_1 = tagsExcluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        // Placeholder order is tags, the value, then tagsExcluded. With tags [a,b] and
        // tagsExcluded [x,y], the capacity is 1 + 2 + 2 = 5: a and b at 1 and 2, value at 3, x and
        // y at 4 and 5.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + _inputSize + _inputSize_1);
        int _argIndex = 1;
        for (String _item : tags) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, value);
        _argIndex = 2 + _inputSize;
        for (String _item_1 : tagsExcluded) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex++;
        }
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                // Rows are appended in cursor order, which the ORDER BY fixes as priority
                // descending then time descending; rows with equal priority and equal time have no
                // defined order between them.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_2;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp_1;
                        if (_cursor.isNull(2)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(2);
                        }
                        if (_tmp_1 == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp_1 != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_2 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_2);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * InApp form of the previous method: the same exact-count inclusion and the same exclusion,
     * plus the show window on the same validator row. An empty tags list leaves the inclusion
     * subquery empty, so nothing is emitted whatever value is.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getAnyMatchingInAppCampaigns(
        final List<String> tags, final int value, final List<String> tagsExcluded) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE campaign.campaign_id IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize = tags.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    HAVING count(*) = (");
        _stringBuilder.append("?");
        _stringBuilder.append("))");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id NOT IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize_1 = tagsExcluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + _inputSize + _inputSize_1);
        int _argIndex = 1;
        for (String _item : tags) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, value);
        _argIndex = 2 + _inputSize;
        for (String _item_1 : tagsExcluded) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex++;
        }
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_2;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp_1;
                        if (_cursor.isNull(2)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(2);
                        }
                        if (_tmp_1 == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp_1 != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_2 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_2);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * InApp form of the two-argument exact-count query: tags rows in tags must number exactly
     * tagsTobeIncluded, and both windows must hold. It also has no GROUP BY campaign.campaign_id
     * and relies on DISTINCT over the four campaign columns to return each campaign once.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getAnyMatchingInAppCampaigns(
        final List<String> tags, final int tagsTobeIncluded) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE campaign.campaign_id IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize = tags.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    HAVING count(*) = (");
        _stringBuilder.append("?");
        _stringBuilder.append("))");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + _inputSize);
        int _argIndex = 1;
        for (String _item : tags) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, tagsTobeIncluded);
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_1;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp;
                        if (_cursor.isNull(2)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(2);
                        }
                        if (_tmp == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_1 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits each campaign with dirty = 'never', at least one tags row and a validator row inside
     * both its valid and show windows right now; no argument narrows the set, and each tag-based
     * InApp query here applies these same conditions plus its tag tests.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getInAppCampaigns(
    ) {
        final String _sql = "SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time\n"
            + "    FROM campaign , validator , tags\n"
            + "    WHERE campaign.campaign_id = validator.campaign_id\n"
            + "    AND campaign.campaign_id = tags.campaign_id\n"
            + "    AND campaign.dirty = 'never'\n"
            + "    AND validator.valid_from < strftime('%s','now') * 1000\n"
            + "    AND validator.valid_to > strftime('%s','now') * 1000\n"
            + "    AND validator.show_from < strftime('%s','now') * 1000\n"
            + "    AND validator.show_to > strftime('%s','now') * 1000\n"
            + "    GROUP BY campaign.campaign_id\n"
            + "    ORDER BY campaign.priority DESC,\n"
            + "    campaign.time DESC";
        // With no placeholders the statement is acquired with zero arguments, and nothing needs
        // binding before the Observable is created.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp;
                        if (_cursor.isNull(2)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(2);
                        }
                        if (_tmp == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits valid, showable campaigns that have at least one tags row whose tag is in
     * tagsIncluded; one match is enough. For tagsIncluded [a,b], a campaign tagged only b passes,
     * and GROUP BY folds the joined rows a campaign tagged both a and b would produce into one.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getAnyMatchingInAppCampaigns(
        final List<String> tagsIncluded) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tags.tag IN (");
        final int _inputSize = tagsIncluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize);
        int _argIndex = 1;
        for (String _item : tagsIncluded) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_1;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp;
                        if (_cursor.isNull(2)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(2);
                        }
                        if (_tmp == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_1 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Keeps campaigns that have at least one tags row in tagsIncluded and none in tagsExcluded,
     * checked against the valid window only. No count is compared, so one included tag suffices:
     * with [a,b] and [x], a campaign tagged a passes and one tagged a and x is dropped.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getMandatoryMatchingRuleCampaigns(
        final List<String> tagsIncluded, final List<String> tagsExcluded) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tags.tag IN (");
        final int _inputSize = tagsIncluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id NOT IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize_1 = tagsExcluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize + _inputSize_1);
        int _argIndex = 1;
        for (String _item : tagsIncluded) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Excluded tags start right after the included ones at index n + 1, with no HAVING value
        // between them; [a,b] and [x] bind a at 1, b at 2 and x at 3.
        _argIndex = 1 + _inputSize;
        for (String _item_1 : tagsExcluded) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex++;
        }
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_2;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp;
                        if (_cursor.isNull(2)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(2);
                        }
                        if (_tmp == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_2 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_2);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Same at-least-one inclusion and exclusion as getMandatoryMatchingRuleCampaigns(tagsIncluded,
     * tagsExcluded), with the show window added. An empty tagsIncluded emits nothing, while an
     * empty tagsExcluded excludes nothing.
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getMandatoryMatchingInAppCampaigns(
        final List<String> tagsIncluded, final List<String> tagsExcluded) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tags.tag IN (");
        final int _inputSize = tagsIncluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id NOT IN");
        _stringBuilder.append("\n");
        _stringBuilder.append("    (SELECT campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tag IN (");
        final int _inputSize_1 = tagsExcluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign_id)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.show_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize + _inputSize_1);
        int _argIndex = 1;
        for (String _item : tagsIncluded) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize;
        for (String _item_1 : tagsExcluded) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex++;
        }
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_2;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp;
                        if (_cursor.isNull(2)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(2);
                        }
                        if (_tmp == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_2 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_2);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits campaigns with at least one tags row in tagsIncluded, checked against the valid window
     * only; it is the rule counterpart of the one-argument getAnyMatchingInAppCampaigns().
     */
    @Override
    public Observable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>> getAnyMatchingRuleCampaigns(
        final List<String> tagsIncluded) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT DISTINCT campaign.campaign_id, campaign.data, campaign.read, campaign.time");
        _stringBuilder.append("\n");
        _stringBuilder.append("    FROM campaign , validator , tags");
        _stringBuilder.append("\n");
        _stringBuilder.append("    WHERE tags.tag IN (");
        final int _inputSize = tagsIncluded.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = validator.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.campaign_id = tags.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND campaign.dirty = 'never'");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_from < strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    AND validator.valid_to > strftime('%s','now') * 1000");
        _stringBuilder.append("\n");
        _stringBuilder.append("    GROUP BY campaign.campaign_id");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ORDER BY campaign.priority DESC,");
        _stringBuilder.append("\n");
        _stringBuilder.append("    campaign.time DESC");
        final String _sql = _stringBuilder.toString();
        // n tags give exactly n arguments at indexes 1 to n; a null element is bound as NULL,
        // which IN never matches, so it adds no campaigns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize);
        int _argIndex = 1;
        for (String _item : tagsIncluded) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        return RxRoom.createObservable(this.__db, false, new String[]{"campaign","validator","tags"}, new Callable<java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord>>() {
            @Override
            public java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final java.util.List<com.lorvinor.communicationhub.models.CampaignMessageRecord> _result = new java.util.ArrayList<com.lorvinor.communicationhub.models.CampaignMessageRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.lorvinor.communicationhub.models.CampaignMessageRecord _item_1;
                        final String _tmpCampaignId;
                        if (_cursor.isNull(0)) {
                            _tmpCampaignId = null;
                        } else {
                            _tmpCampaignId = _cursor.getString(0);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(1)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(1);
                        }
                        final Boolean _tmpRead;
                        final Integer _tmp;
                        if (_cursor.isNull(2)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(2);
                        }
                        if (_tmp == null) {
                            _tmpRead = null;
                        } else {
                            _tmpRead = _tmp != 0;
                        }
                        final Long _tmpTime;
                        if (_cursor.isNull(3)) {
                            _tmpTime = null;
                        } else {
                            _tmpTime = _cursor.getLong(3);
                        }
                        _item_1 = new com.lorvinor.communicationhub.models.CampaignMessageRecord(_tmpCampaignId,_tmpData,_tmpRead,_tmpTime);
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
