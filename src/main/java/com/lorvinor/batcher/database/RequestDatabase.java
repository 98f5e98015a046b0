/*
 * Keeps a local SQLite queue of outgoing HTTP requests: each insert stores one row with its URL,
 * method, JSON body, status and 0/1 flags. Batch creation takes rows that are NEW or FAILED,
 * splits them per URL into chunks, and stamps each chunk with a fresh UUID as request_id and
 * SENDING status. getRequest then reads a batch back as a single JSON-array payload, and status
 * updates and deletes address the same request_id. Every instance method except onCreate and
 * onUpgrade works on the database field, which only open() assigns, so open() must run before any
 * of them.
 */
package com.lorvinor.batcher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorvinor.batcher.Batcher;
import com.lorvinor.batcher.helper.FormattingUtils;
import com.lorvinor.batcher.models.BatchRequest;
import com.lorvinor.batcher.models.RequestPayload;
import com.lorvinor.customer.app.OLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ConnectDb";
    /**
     * Version 4 is the schema that has all three flag columns; onUpgrade brings versions 1 to 3 up
     * to it.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "request";
    private static final String COL_ID = "id";
    private static final String COL_REQUEST_ID = "request_id";
    private static final String COL_URL = "url";
    private static final String COL_METHOD = "method";
    private static final String COL_DATA = "data";
    private static final String COL_STATUS = "status";
    private static final String COL_IS_IMMEDIATE = "is_immediate";
    private static final String COL_CREATED_AT = "created_at";
    private static final String COL_IS_COMPRESSED = "is_compressed";
    private static final String COL_IS_MEDIUM = "is_medium";
    private static final String COL_IS_OM_EVENT = "is_om_event";

    /**
     * request_id stays NULL from insert until a batch claims the row, and the three later-added
     * flags default to 0 so rows written without them read as false.
     */
    private static final String createTableSql = String.format(Locale.ENGLISH,
            "CREATE TABLE if not exists %s(%s INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0)",
            TABLE_NAME, COL_ID, COL_REQUEST_ID, COL_URL, COL_METHOD, COL_DATA, COL_STATUS, COL_IS_IMMEDIATE, COL_CREATED_AT, COL_IS_COMPRESSED, COL_IS_MEDIUM, COL_IS_OM_EVENT);
    /**
     * Null until open() runs; the query, insert, update and delete methods use it directly with no
     * null check.
     */
    SQLiteDatabase database;

    public RequestDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Retries once if the first attempt to open the database fails.
    private SQLiteDatabase openWritableDatabase() throws SQLiteException {
        SQLiteDatabase db;
        try {
            OLog.l( "Batcher 1st attempt try");
            db = getWritableDatabase();
            OLog.l( "Batcher 1st attempt success");
        } catch (SQLiteException ex) {
            OLog.l( "Batcher  2nd attempt try");
            db = getWritableDatabase();
            OLog.l( "Batcher  2nd attempt success");
        }
        return db;
    }

    /**
     * No request_id is written here, so a new row belongs to no batch until markBatchSending
     * assigns one; booleans are stored as 1 or 0 so queries can compare them to integer literals.
     */
    private void insertRequestRow(String url, String method, String data, int status, boolean isImmediate,
                                  boolean isMedium, boolean isCompressed, boolean isOmEvent) {
        ContentValues values = new ContentValues();
        values.put(COL_URL, url);
        values.put(COL_METHOD, method);
        values.put(COL_DATA, data);
        values.put(COL_STATUS, status);
        values.put(COL_IS_IMMEDIATE, isImmediate ? 1 : 0);
        values.put(COL_CREATED_AT, System.currentTimeMillis());
        values.put(COL_IS_MEDIUM, isMedium ? 1 : 0);
        values.put(COL_IS_COMPRESSED, isCompressed ? 1 : 0);
        values.put(COL_IS_OM_EVENT, isOmEvent ? 1 : 0);
        // The insert result is not checked, and the size trigger created in onCreate may delete
        // rows right after this insert.
        database.insert(TABLE_NAME, null, values);
    }

    /**
     * isMedium is bound as text and compared against the integer column, so callers pass 0 or 1 to
     * match the stored flag; every row of that batch with the same flag is removed.
     */
    public void deleteByRequestId(String requestId, int isMedium) {
        database.delete(TABLE_NAME, COL_REQUEST_ID + "=? AND " + COL_IS_MEDIUM + "=?",
                new String[]{requestId, String.valueOf(isMedium)});
    }

    public void deleteByUrl(String url) {
        database.delete(TABLE_NAME, COL_URL + "=?", new String[]{url});
    }

    public void deleteAll() {
        database.delete(TABLE_NAME, null, null);
    }


    /**
     * Works in two passes: first count the pending OM rows per URL and turn each count into a
     * number of batches, then claim that many batches one at a time. Each claimed batch is marked
     * SENDING at once, so the next pass of the inner loop no longer sees those rows and picks the
     * next chunk. Any exception is printed and the ids built up to that point are still returned.
     */
    public List<String> createOmBatchIds() {
        HashMap<String, Integer> omMap = new HashMap<>();
        List<String> omBatches = new ArrayList<>();
        try {
            Cursor omCursor = database.rawQuery(String.format(Locale.ENGLISH, "select count(*),%s from %s where (%s=%d OR %s=%d) AND %s=1  group by %s",
                    COL_URL, TABLE_NAME, COL_STATUS, Batcher.RequestStatus.NEW.getStatus(), COL_STATUS,
                    Batcher.RequestStatus.FAILED.getStatus(), COL_IS_OM_EVENT, COL_URL), null);
            if (omCursor != null) {
                if (omCursor.moveToFirst()) {
                    do {
                        // Rounds up so a partial chunk gets its own batch: with 120 rows and an OM
                        // batch size of 50, ceil(120 / 50.0) = 3 batches of 50, 50 and 20.
                        int count = (int) Math.ceil(((double) omCursor.getInt(omCursor.getColumnIndex("count(*)"))) / (double) Batcher.INSTANCE.getOmBatchSize());
                        omMap.put(omCursor.getString(omCursor.getColumnIndex(COL_URL)), count);
                    } while (omCursor.moveToNext());
                }
                omCursor.close();
            }
            for (Map.Entry<String, Integer> m : omMap.entrySet()) {
                for (int i = 1; i <= m.getValue(); i++) {
                    // There is no ORDER BY, so which pending rows fill each chunk is left to
                    // SQLite; the LIMIT caps the chunk at the OM batch size.
                    Cursor batchIdsCursor = database.rawQuery(
                            String.format(Locale.ENGLISH, "select Group_Concat(id) from (SELECT id from %s where (%s=%d OR %s=%d) AND (%s=?) AND (%s=1) LIMIT %d)",
                                    TABLE_NAME, COL_STATUS, Batcher.RequestStatus.NEW.getStatus(), COL_STATUS,
                                    Batcher.RequestStatus.FAILED.getStatus(), COL_URL, COL_IS_OM_EVENT, Batcher.INSTANCE.getOmBatchSize()),
                            new String[]{String.valueOf(m.getKey())});
                    if (batchIdsCursor != null) {
                        if (batchIdsCursor.moveToFirst()) {
                            String id = UUID.randomUUID().toString();
                            // Group_Concat returns the chosen ids as one comma-separated string
                            // such as "4,7,9", which markBatchSending places inside its IN clause.
                            this.markBatchSending(batchIdsCursor.getString(batchIdsCursor.getColumnIndex("Group_Concat(" + COL_ID + ")")), id);
                            omBatches.add(id);
                        }
                        batchIdsCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return omBatches;
    }


    /**
     * Same two-pass batching as createOmBatchIds, but for rows whose OM flag is 0 and with a fixed
     * chunk size of 50. There is no catch here, so a SQLite error reaches the caller, possibly
     * after some batches have already been marked SENDING.
     */
    public List<String> createNonOmBatchIds() {
        HashMap<String, Integer> omMap = new HashMap<>();
        List<String> omBatches = new ArrayList<>();
        Cursor omCursor = database.rawQuery(String.format(Locale.ENGLISH, "select count(*),%s from %s where (%s=%d OR %s=%d) AND %s=0  group by %s", COL_URL, TABLE_NAME, COL_STATUS, Batcher.RequestStatus.NEW.getStatus(), COL_STATUS, Batcher.RequestStatus.FAILED.getStatus(), COL_IS_OM_EVENT, COL_URL), null);
        if (omCursor != null) {
            if (omCursor.moveToFirst()) {
                do {
                    // For example, 101 pending rows for one URL give ceil(101 / 50.0) = 3 batches.
                    int count = (int) Math.ceil(((double) omCursor.getInt(omCursor.getColumnIndex("count(*)"))) / (double) 50);
                    omMap.put(omCursor.getString(omCursor.getColumnIndex(COL_URL)), count);
                } while (omCursor.moveToNext());
            }
            omCursor.close();
        }
        for (Map.Entry<String, Integer> m : omMap.entrySet()) {
            for (int i = 1; i <= m.getValue(); i++) {
                Cursor batchIdsCursor = database.rawQuery(
                        String.format(Locale.ENGLISH, "select Group_Concat(id) from (SELECT id from %s where (%s=%d OR %s=%d) AND (%s=?) AND (%s=0) LIMIT %d)",
                                TABLE_NAME, COL_STATUS, Batcher.RequestStatus.NEW.getStatus(), COL_STATUS,
                                Batcher.RequestStatus.FAILED.getStatus(), COL_URL, COL_IS_OM_EVENT, 50),
                        new String[]{String.valueOf(m.getKey())});
                if (batchIdsCursor != null) {
                    if (batchIdsCursor.moveToFirst()) {
                        String id = UUID.randomUUID().toString();
                        this.markBatchSending(batchIdsCursor.getString(batchIdsCursor.getColumnIndex("Group_Concat(" + COL_ID + ")")), id);
                        omBatches.add(id);
                    }
                    batchIdsCursor.close();
                }
            }
        }
        return omBatches;
    }

    /**
     * Maps each URL to the comma-separated table ids (not request_ids) of its pending immediate
     * rows. URLs with no such rows are absent, nothing pending yields an empty map, and null comes
     * back only when the cursor itself is null.
     */
    public HashMap<String, String> getImmediateRequestIdsByUrl() {
        String sql = String.format(Locale.ENGLISH, "select %s, Group_Concat(id) from %s where (%s=%d OR %s=%d) AND %s=1 group by %s", COL_URL, TABLE_NAME, COL_STATUS, Batcher.RequestStatus.NEW.getStatus(), COL_STATUS, Batcher.RequestStatus.FAILED.getStatus(), COL_IS_IMMEDIATE, COL_URL);
        Cursor requestEventCursor = database.rawQuery(
                sql, null);
        if (requestEventCursor != null) {
            HashMap<String, String> eTagMap = new HashMap<>();
            if (requestEventCursor.moveToFirst()) {
                do {
                    eTagMap.put(requestEventCursor.getString(requestEventCursor.getColumnIndex(COL_URL)), requestEventCursor.getString(requestEventCursor.getColumnIndex("Group_Concat(" + COL_ID + ")")));
                } while (requestEventCursor.moveToNext());
            }
            requestEventCursor.close();
            return eTagMap;
        }
        return null;
    }

    /**
     * Same shape as getImmediateRequestIdsByUrl, but selects pending rows whose medium flag is
     * set.
     */
    public HashMap<String, String> getMediumRequestIdsByUrl() {
        String sql = String.format(Locale.ENGLISH, "select %s, Group_Concat(id) from %s where (%s=%d OR %s=%d) AND %s=1 group by %s", COL_URL, TABLE_NAME, COL_STATUS, Batcher.RequestStatus.NEW.getStatus(), COL_STATUS, Batcher.RequestStatus.FAILED.getStatus(), COL_IS_MEDIUM, COL_URL);
        Cursor requestEventCursor = database.rawQuery(
                sql, null);
        if (requestEventCursor != null) {
            HashMap<String, String> eTagMap = new HashMap<>();
            if (requestEventCursor.moveToFirst()) {
                do {
                    eTagMap.put(requestEventCursor.getString(requestEventCursor.getColumnIndex(COL_URL)), requestEventCursor.getString(requestEventCursor.getColumnIndex("Group_Concat(" + COL_ID + ")")));
                } while (requestEventCursor.moveToNext());
            }
            requestEventCursor.close();
            return eTagMap;
        }
        return null;

    }

    /**
     * GROUP BY makes each request_id appear once. Rows that were never batched have a NULL
     * request_id, and those fall into one group, so the list can hold a single null entry.
     */
    public List<String> getRequestIdsByStatusAndUrl(Batcher.RequestStatus status, String url) {
        Cursor cursor = database.rawQuery(
                String.format(Locale.ENGLISH, "select %s from %s where %s=%d and %s = ? group by %s", COL_REQUEST_ID, TABLE_NAME, COL_STATUS, status.getStatus(), COL_URL, COL_REQUEST_ID),
                new String[]{String.valueOf(url)});
        List<String> requestEvents = new ArrayList<String>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(COL_REQUEST_ID));
                    requestEvents.add(id);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return requestEvents;
    }

    /**
     * Same as getRequestIdsByStatusAndUrl, but over every URL.
     */
    public List<String> getRequestIdsByStatus(Batcher.RequestStatus status) {
        Cursor cursor = database.rawQuery(
                String.format(Locale.ENGLISH, "select %s from %s where %s=%d group by %s", COL_REQUEST_ID, TABLE_NAME, COL_STATUS, status.getStatus(), COL_REQUEST_ID), null);
        List<String> requestEvents = new ArrayList<String>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(COL_REQUEST_ID));
                    requestEvents.add(id);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return requestEvents;
    }


    /**
     * The URL list is written into the IN clause as text by FormattingUtils.toQuotedString instead
     * of being bound as parameters; GROUP BY removes duplicate request_ids.
     */
    public List<String> getRequestIdsByUrls(ArrayList<String> urls) {
        Cursor cursor = database.rawQuery(
                String.format(Locale.ENGLISH, "select %s from %s where %s in %s group by %s", COL_REQUEST_ID, TABLE_NAME, COL_URL, FormattingUtils.toQuotedString(urls), COL_REQUEST_ID), null);
        List<String> requestEvents = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(COL_REQUEST_ID));
                    requestEvents.add(id);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return requestEvents;
    }

    /**
     * Without GROUP BY, a request_id repeats once for each matching row. Rows that were never
     * batched add null entries.
     */
    public List<String> getNewRequestIdsByMedium(boolean isMedium) {
        Cursor cursor = database.rawQuery(
                String.format(Locale.ENGLISH, "select %s from %s where %s=%d AND %s=%d",
                        COL_REQUEST_ID, TABLE_NAME, COL_IS_MEDIUM, isMedium ? 1 : 0, COL_STATUS, Batcher.RequestStatus.NEW.getStatus()), null);
        List<String> requestEvents = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(COL_REQUEST_ID));
                    requestEvents.add(id);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return requestEvents;
    }


    /**
     * Any request_id the model may carry is ignored; the row starts with no batch.
     */
    public void addRequest(BatchRequest request) {
        insertRequestRow(request.getUrl(), request.getMethod(), request.getData(), request.getStatus(), request.isImmediate(), request.isMedium(), request.isCompressed(), request.isOmEvent());
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(createTableSql);
        // Once the table grows past 5000 rows, only the newest 100 are kept.
        database.execSQL("CREATE TRIGGER IF NOT EXISTS delete_trigger AFTER INSERT ON request WHEN (SELECT COUNT(*) FROM request) > 5000 BEGIN delete From request where id not in(select id from request order by id desc limit 100); END;");
    }

    /**
     * onCreate runs first. Its IF NOT EXISTS statements leave an existing table alone but add the
     * trim trigger if it is missing. The cases then fall through, so each old version gets every
     * later column: from version 2, for example, is_medium and then is_om_event are added. Any
     * other oldVersion throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        onCreate(database);
        switch (oldVersion) {
            case 1 :
                OLog.l("****** BATCHER VERSION 1");
                database.execSQL("ALTER TABLE request add column is_compressed INTEGER DEFAULT 0");
                database.execSQL("UPDATE request SET is_compressed=0 WHERE is_compressed IS NULL");
                    /* fall through */
            case 2:
                OLog.l("***** BATCHER VERSION 2");
                database.execSQL("ALTER TABLE request add column is_medium INTEGER DEFAULT 0");
                database.execSQL("UPDATE request SET is_medium=0 WHERE is_medium IS NULL");
                /* fall through */
            case 3:
                OLog.l("***** BATCHER VERSION 3");
                database.execSQL("ALTER TABLE request add column is_om_event INTEGER DEFAULT 0");
                database.execSQL("UPDATE request SET is_om_event=0 WHERE is_om_event IS NULL");
                break;
            default:
                throw new IllegalStateException(
                        "onUpgrade() with unknown oldVersion" + oldVersion);
        }
    }


    /**
     * Must be called before any query or update method; it can throw if both open attempts fail.
     */
    public void open() {
        database = this.openWritableDatabase();
    }


    /**
     * Gathers every row with this request_id and medium flag into one JSON array, such as rows
     * {"a":1} and {"b":2} giving [{"a":1},{"b":2}], sent as UTF-8 bytes. The URL, method and
     * compression flag come from the last row read. A row whose data does not parse as a JSON
     * object is left out of the array, but its URL and method are still taken.
     */
    public RequestPayload getRequest(String requestId, boolean isMedium) {
        String sql = String.format(Locale.ENGLISH, "select %s,%s,%s,%s from request where %s=%d and %s = ?", COL_URL, COL_METHOD, COL_DATA, COL_IS_COMPRESSED, COL_IS_MEDIUM, isMedium ? 1 : 0, COL_REQUEST_ID);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(requestId)});
        String url = "";
        boolean isCompressed = false;
        String method = "";
        JSONArray jsonArray = new JSONArray();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    url = cursor.getString(cursor.getColumnIndex(COL_URL));
                    method = cursor.getString(cursor.getColumnIndex(COL_METHOD));
                    isCompressed = cursor.getInt(cursor.getColumnIndex(COL_IS_COMPRESSED)) == 1;
                    try {
                        jsonArray.put(new JSONObject(cursor.getString(cursor.getColumnIndex(COL_DATA))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The URL stays empty when no row matched, so an unknown batch returns null instead of an
        // empty payload.
        if (!TextUtils.isEmpty(url)) {
            RequestPayload request;
            byte[] data;
            data = jsonArray.toString().getBytes(StandardCharsets.UTF_8);
            request = new RequestPayload(requestId, url, method, data, isCompressed);
            return request;
        }
        return null;
    }

    /**
     * Resets every row, including ones in SENDING, but keeps each request_id, so rows from earlier
     * batches can show up again in getNewRequestIdsByMedium.
     */
    public void resetAllStatusToNew() {
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, Batcher.RequestStatus.NEW.getStatus());
        database.update(TABLE_NAME, values, null, null);

    }

    /**
     * Formats the SQL twice: the inner call fixes the table, columns and SENDING value and turns
     * %%s into %s, and the outer call puts eventIds into the IN list. For eventIds "4,7,9" the
     * statement ends "WHERE id IN (4,7,9);". The uuid is bound as the new request_id, so eventIds
     * must be a comma-separated list of row ids.
     */
    public void markBatchSending(String eventIds, String uuid) {
        String sql = String.format(Locale.ENGLISH, String.format(Locale.ENGLISH, "UPDATE %s SET %s=? , %s= %d WHERE id IN (%%s);", TABLE_NAME, COL_REQUEST_ID, COL_STATUS, Batcher.RequestStatus.SENDING.getStatus()), eventIds);
        database.execSQL(sql, new Object[]{String.valueOf(uuid)});
    }


    /**
     * Updates every row of the batch that has the given medium flag, which is formatted as a
     * number and should be 0 or 1. A disk I/O error is logged and dropped, leaving the status
     * unchanged; other SQLite errors reach the caller.
     */
    public void setStatusForRequestId(String uuid, Batcher.RequestStatus status, int isMedium) {

        String sql = (String.format(Locale.ENGLISH, "UPDATE %s SET %s = %d WHERE %s = ? and %s = %d", TABLE_NAME, COL_STATUS, status.getStatus(),
                COL_REQUEST_ID, COL_IS_MEDIUM, isMedium));

        try {
            database.execSQL(sql, new Object[]{String.valueOf(uuid)});
        } catch (SQLiteDiskIOException exception) {
            OLog.j(exception, "failed setStatusForRequestId");
        }
    }

}
