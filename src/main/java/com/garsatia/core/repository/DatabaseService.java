/*
 * Keeps device identifiers in a one-table SQLite database. getDeviceId$core_release reads the row
 * with the highest id and, when no usable row is found, computes a DeviceId and inserts it, so the
 * first read also seeds the table. setDeviceId$core_release appends a row instead of updating, so
 * the newest stored id wins. Each public method opens a writable connection and closes it before
 * returning.
 */
package com.garsatia.core.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Keep;

import com.garsatia.core.model.DeviceId;

public final class DatabaseService extends SQLiteOpenHelper {

    public static final Companion Companion = new Companion();

    private final Context context;

    public DatabaseService(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    private DeviceId calculateDeviceIdAndStore(SQLiteDatabase db) {
        DeviceId deviceId = DeviceId.Companion.calculateDeviceId$core_release(null, context);
        // insertOrThrow throws an SQLException on failure rather than returning -1, so a failed
        // store surfaces to the caller.
        db.insertOrThrow(deviceTableName, null, getDeviceIdContentValues(deviceId));
        return deviceId;
    }

    private ContentValues getDeviceIdContentValues(DeviceId deviceId) {
        ContentValues values = new ContentValues();
        values.put(deviceIdRow, deviceId.getId());
        values.put(imeiRow, deviceId.getImei());
        values.put(imsiRow, deviceId.getImsi());
        values.put(bluetoothMacRow, deviceId.getBluetoothMAC());
        values.put(wifiMacRow, deviceId.getWiFiMAC());
        values.put(androidIdRow, deviceId.getAndroidId());

        return values;
    }

    private DeviceId queryDeviceId(SQLiteDatabase db) {
        // The table name is spelled out here and must stay equal to deviceTableName; the
        // autoincrement id makes DESC LIMIT 1 the most recently inserted row.
        final String query = "SELECT * FROM device ORDER BY id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor == null) {
            return calculateDeviceIdAndStore(db);
        }
        boolean hasResult = cursor.moveToFirst();
        DeviceId deviceId = null;
        if (hasResult) {
            // Column 0 of SELECT * is the id primary key, as onCreate declares it first.
            String id = cursor.getString(0);
            if (id != null && !id.isEmpty()) {
                deviceId = new DeviceId(cursor);
            }
        }

        // No stored id yet: create one and persist it
        if (deviceId == null) {
            deviceId = calculateDeviceIdAndStore(db);
        }

        if (cursor != null) {
            cursor.close();
        }

        return deviceId;
    }

    public DeviceId getDeviceId$core_release() {
        SQLiteDatabase db = getWritableDatabase();
        DeviceId deviceId = queryDeviceId(db);
        db.close();
        return deviceId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns one to six receive the values mapped in getDeviceIdContentValues, e.g. getId
        // into one and getAndroidId into six; IF NOT EXISTS makes a second run a no-op.
        final String query = "CREATE TABLE IF NOT EXISTS " + deviceTableName + " " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " one TEXT," +
                " two TEXT," +
                " three TEXT," +
                " four TEXT," +
                " five TEXT," +
                " six TEXT);";
        db.execSQL(query);
    }

    /**
     * The empty body leaves an existing table untouched when DATABASE_VERSION changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public void setDeviceId$core_release(DeviceId deviceId) {
        SQLiteDatabase db = getWritableDatabase();
        // Older rows stay, and queryDeviceId returns this one as the newest.
        db.insertOrThrow(deviceTableName, null, getDeviceIdContentValues(deviceId));
        db.close();
    }

    @Keep
    public static final class Companion

    {
        private Companion() {
        }
    }

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "com.garsatia.sdk.device";
    private static final String deviceTableName = "device";
    private static final String deviceIdRow = "one";
    private static final String imeiRow = "two";
    private static final String imsiRow = "three";
    private static final String bluetoothMacRow = "four";
    private static final String wifiMacRow = "five";
    private static final String androidIdRow = "six";
}
