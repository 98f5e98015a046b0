/*
 * SQLite storage for inbox entries in one table keyed by entity id. open() must run before any
 * other method, since saving, clearing and cleanup all use the database field it sets. Each save
 * first deletes rows whose valid_to has passed, then inserts or replaces the row. It then trims
 * the table when the row count has grown to one past the cap.
 */
package com.lorvinor.connect.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvinor.customer.app.OLog;

public class InboxDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "InboxDb";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_INBOX = "inbox_table";
    /**
     * Row cap; trimOldest acts when the count reaches 11.
     */
    private static int maxEntries = 10;
    /**
     * Null until open() runs.
     */
    SQLiteDatabase database;


    public InboxDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making entity_id the primary key lets replace() overwrite an entry with the same id
        // instead of adding a row; timestamp holds the save time that trimOldest orders by.
        db.execSQL("CREATE TABLE if not exists " + TABLE_INBOX + "(" + "entity_id" + " TEXT PRIMARY KEY,"
                + "valid_from" + " INTEGER NOT NULL,"
                + "valid_to" + " INTEGER NOT NULL,"
                + "details" + " TEXT NOT NULL,"
                + "type" + " TEXT NOT NULL,"
                + "timestamp" + " INTEGER NOT NULL" + ")");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void open() {
        database = openDatabase();
    }

    // Retries once if the first attempt to open the database fails
    private SQLiteDatabase openDatabase() throws SQLiteException {
        try {
            OLog.l("Inbox 1st attempt try");
            SQLiteDatabase ret = getWritableDatabase();
            OLog.l("Inbox 1st attempt success");
            return ret;
        } catch (SQLiteException ex) {
            OLog.l("Inbox  2nd attempt try");
            // If this second call also fails, the SQLiteException propagates out of open().
            SQLiteDatabase ret = getWritableDatabase();
            OLog.l("Inbox  2nd attempt success");
            return ret;
        }
    }

    public void saveEntry(String type, String entityId, Long validFrom, Long validTo, String details) {
        // Expired rows are removed first so they do not count toward the cap checked in
        // trimOldest.
        deleteExpired();
        ContentValues values = new ContentValues();
        values.put("entity_id", entityId);
        values.put("valid_from", validFrom);
        values.put("valid_to", validTo);
        values.put("details", details);
        values.put("type", type);
        // Save time in milliseconds; re-saving an existing id refreshes it, so a replaced entry
        // counts as newest.
        values.put("timestamp", System.currentTimeMillis());
        // replace() removes any row with the same entity_id and inserts this one, as SQLite INSERT
        // OR REPLACE.
        database.replace(TABLE_INBOX, null, values);
        trimOldest();

    }

    // Drops the oldest row once the table holds one entry more than maxEntries
    private void trimOldest() {
        String query = String.format("select count(*) from %s", TABLE_INBOX);
        Cursor mcursor = database.rawQuery(query, null);
        // Example: with maxEntries 10, an insert that brings the count to 11 deletes the rows with
        // the smallest timestamp, back to 10; a count of 10 or fewer deletes nothing.
        if (mcursor != null && mcursor.moveToFirst() && maxEntries + 1 == mcursor.getInt(0)) {
            database.delete(TABLE_INBOX, "timestamp in (select min(timestamp) from inbox_table)", null);
        }
        if (mcursor != null) {
            mcursor.close();
        }
    }

    public void clearAll() {
        database.delete(TABLE_INBOX, null, null);
    }

    private void deleteExpired() {
        // Compares valid_to with the current epoch milliseconds, so validTo must use that unit; a
        // row whose valid_to equals the current time is kept.
        database.delete(TABLE_INBOX, "valid_to<?", new String[]{String.valueOf(System.currentTimeMillis())});
    }
}
