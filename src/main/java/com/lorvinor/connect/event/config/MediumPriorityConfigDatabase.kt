/*
 * Persists one medium-priority event configuration in a local SQLite table: a list of event names,
 * a batch size and a time interval. open() must run first, because it sets the handle that every
 * save and read uses. Until then, saves quietly do nothing and reads return null or 0. saveConfig
 * wipes the table before inserting, so it holds at most the latest saved row. The names are stored
 * as a Gson JSON array string, and each getter runs its own query, so the three values come from
 * separate reads.
 */
package com.lorvinor.connect.event.config

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvinor.customer.app.OLog

class MediumPriorityConfigDatabase : SQLiteOpenHelper {

    /**
     * Writable handle set by open(); while it is null, every query and write below does nothing.
     */
    private var database: SQLiteDatabase? = null

    companion object {
        private const val NAME = "PriorityConfigDatabase"
        private const val VERSION = 1
        private const val TABLE_MEDIUM_PRIORITY_CONFIG = "medium_priority_config"
        private const val KEY_ID = "id"
        private const val KEY_MEDIUM_PRIORITY_EVENT_NAMES = "medium_priority_events"
        private const val KEY_MEDIUM_PRIORITY_BATCH_SIZE = "batch_size"
        private const val KEY_MEDIUM_PRIORITY_TIME_INTERVAL = "time_interval"
    }

    constructor(
        context: Context,
        factory: SQLiteDatabase.CursorFactory?
    ) : super(context, NAME, factory, VERSION)

    fun open() {
        database = openDatabase()
    }

    /**
     * Asks for the writable database twice: one SQLiteException is logged and retried, but a
     * second failure is not caught and propagates out of open().
     */
    private fun openDatabase(): SQLiteDatabase? {
        var db: SQLiteDatabase? = null
        try {
            OLog.l("1st attempt try")
            db = this.writableDatabase
            OLog.l("1st attempt success")
        } catch (se: SQLiteException) {
            OLog.l("2nd attempt try")
            db = this.writableDatabase
            OLog.l("2nd attempt success")
        }
        return db
    }

    /**
     * One row per saved configuration: event names are stored as JSON text, and batch size and
     * interval as integers, all required.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            "CREATE TABLE if not exists $TABLE_MEDIUM_PRIORITY_CONFIG" + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_MEDIUM_PRIORITY_EVENT_NAMES + "  TEXT NOT NULL," +
                    KEY_MEDIUM_PRIORITY_BATCH_SIZE + "  INTEGER NOT NULL," + KEY_MEDIUM_PRIORITY_TIME_INTERVAL + " INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    private fun clearConfig() {
        database?.delete(TABLE_MEDIUM_PRIORITY_CONFIG, null, null)
    }

    /**
     * Replaces any stored config with one row. Example: names a and b, batch 20 and interval 15
     * are stored as the text ["a","b"], 20 and 15.
     */
    fun saveConfig(eventNames: ArrayList<String>, batchSize: Int, timeInterval: Int) {
        clearConfig()
        val contentValues = ContentValues().apply {
            put(KEY_MEDIUM_PRIORITY_EVENT_NAMES, Gson().toJson(eventNames))
            put(KEY_MEDIUM_PRIORITY_BATCH_SIZE, batchSize)
            put(KEY_MEDIUM_PRIORITY_TIME_INTERVAL, timeInterval)
        }
        database?.replace(TABLE_MEDIUM_PRIORITY_CONFIG, null, contentValues)
    }

    fun getEventNames(): List<String>? {
        var cursor: Cursor? = null
        var eventNames: List<String>? = null
        try {
            cursor = database?.rawQuery(
                "SELECT $KEY_MEDIUM_PRIORITY_EVENT_NAMES from $TABLE_MEDIUM_PRIORITY_CONFIG",
                null
            )
            // Only the first row is read; no row, or no open database, leaves the result null.
            if (cursor?.moveToFirst() == true) {
                val eventNamesJson =
                    cursor.getString(cursor.getColumnIndex(KEY_MEDIUM_PRIORITY_EVENT_NAMES))
                cursor.close()
                val typeToken = object : TypeToken<ArrayList<String>>() {

                }.type
                // Parses the stored JSON back into a string list; any query or parse failure is
                // logged and yields null.
                eventNames = Gson().fromJson(eventNamesJson, typeToken)
                cursor.close()
            }
        } catch (e: Exception) {
            when (e) {
                is SQLiteException -> {
                    OLog.l("getEventList EXCEPTION")
                }
                else -> {
                    OLog.j(e,"Exception: get medium priority EventList Crash : " + e.stackTraceToString())
                }
            }
        } finally {
            cursor?.close()
        }
        return eventNames
    }

    fun getBatchSize(): Int {
        var cursor: Cursor? = null
        var batchSize = 0
        try {
            cursor = database?.rawQuery(
                "SELECT $KEY_MEDIUM_PRIORITY_BATCH_SIZE from $TABLE_MEDIUM_PRIORITY_CONFIG",
                null
            )
            // Returns 0 when no row exists or the database is not open; only SQLiteException is
            // caught here, unlike in getEventNames.
            if (cursor?.moveToFirst() == true) {
                batchSize =
                    cursor.getInt(cursor.getColumnIndex(KEY_MEDIUM_PRIORITY_BATCH_SIZE))
                cursor.close()
            }
        } catch (e: SQLiteException) {
            run {
                OLog.l("getBatchSize EXCEPTION")
            }
        } finally {
            cursor?.close()
        }
        return batchSize
    }

    fun getTimeInterval(): Int {
        var cursor: Cursor? = null
        var timeInterval = 0
        try {
            cursor = database?.rawQuery(
                "SELECT $KEY_MEDIUM_PRIORITY_TIME_INTERVAL from $TABLE_MEDIUM_PRIORITY_CONFIG",
                null
            )
            // Same pattern as getBatchSize: 0 means no stored value, and the manager does not
            // schedule anything for an interval of 0.
            if (cursor?.moveToFirst() == true) {
                timeInterval =
                    cursor.getInt(cursor.getColumnIndex(KEY_MEDIUM_PRIORITY_TIME_INTERVAL))
                cursor.close()
            }
        } catch (e: SQLiteException) {
            OLog.l("getTimeInterval EXCEPTION")
        } finally {
            cursor?.close()
        }
        return timeInterval
    }
}
