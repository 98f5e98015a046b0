/*
 * Builds and caches one process-wide ConnectDatabase, and whenever it opens, copies rows over from
 * an older SQLite file. getDatabase uses double-checked locking on a volatile companion field, so
 * the first caller builds the database and later callers reuse it. Room's onOpen callback calls
 * migrateLegacyDatabase. It checks the old file's 16-character header, attaches the file as tempDb
 * and copies campaign, validator and tags only where both sides have that table. It then drops
 * those tables, detaches and passes the old path to context.deleteDatabase. An analytics event
 * records whether the header check passed.
 */
package com.lorvinor.communicationhub.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lorvinor.customer.app.OLog
import yoda.analytics.Analytics
import java.io.File
import java.io.FileReader

class ConnectDatabaseProvider(private val context: Context) {

    companion object {
        /**
         * Volatile so that a write made inside the synchronized block is visible to the unlocked
         * fast-path read on other threads.
         */
        @Volatile
        private var INSTANCE: ConnectDatabase? = null
    }

    /**
     * This function checks if table exists in particular database attached to SQLite engine
     */
    private fun tableExists(
        database: SupportSQLiteDatabase,
        tableName: String,
        databaseName: String
    ): Boolean {
        // Stays false when the cursor is null or the query finds no rows.
        var result = false
        // Reads the named schema's sqlite_master, so "tempDb" checks the attached legacy file and
        // "main" checks the Room database; only tableName is bound as a parameter.
        val cursor = database.query(
            "select DISTINCT tbl_name from $databaseName.sqlite_master " +
                    "WHERE type='table' " +
                    "AND name = ?",
            arrayOf<Any>(tableName)
        )
        // use closes the cursor even if reading count throws.
        cursor?.use {
            result = it.count > 0
        }
        if (!result)
            OLog.k("$databaseName.$tableName does not exist")
        return result
    }

    /**
     * Check if given file is actually a SQLite format 3
     */

    private fun isSqliteFile(dbPath: String): Boolean {
        // Stays false when the file is missing or unreadable, or when any exception is thrown
        // while reading.
        var isSqliteFile = false
        val dbFile = File(dbPath)
        if (dbFile.exists() && dbFile.canRead()) {

            try {
                val fileReader: FileReader?
                fileReader = FileReader(dbFile)
                // SQLite format header
                val requiredLength = 16
                val buffer = CharArray(requiredLength)
                fileReader.read(buffer, 0, requiredLength)
                val headerType = String(buffer)
                fileReader.close()

                // Matches only when all 16 characters equal the literal, including the trailing
                // NUL.
                isSqliteFile = (headerType == "SQLite format 3\u0000")
            } catch (e: Exception) {
            }

        }
        return isSqliteFile
    }

    fun getDatabase(): ConnectDatabase {
        // The fast path returns the cached instance without taking the lock.
        val tempInstance = INSTANCE
        if (tempInstance != null) {
            return tempInstance
        }
        synchronized(ConnectDatabaseProvider::class) {
            // Rechecks under the lock so that two threads which both saw null build only one
            // database.
            INSTANCE?.let { return it }
            val instance = Room.databaseBuilder(
                context,
                ConnectDatabase::class.java, "communication_hub_room"
            ).addCallback(object : RoomDatabase.Callback() {
                // onOpen runs on every open, not only on creation, so the legacy check repeats
                // whenever a new instance opens.
                override fun onOpen(db: SupportSQLiteDatabase) {
                    super.onOpen(db)
                    // copies data over from the legacy database
                    migrateLegacyDatabase(db)
                }
            }).build()
            INSTANCE = instance
            return instance
        }
    }

    /**
     *  This function attaches the legacy database to the SQLite engine and copies its tables over
     */
    fun migrateLegacyDatabase(db: SupportSQLiteDatabase) {
        val oldPath = context.getDatabasePath("communication_hub").toString()
        if (isSqliteFile(oldPath)) {
            // Attaching on the same connection lets plain SQL read the legacy tables as
            // tempDb.<table> next to main.
            db.execSQL("ATTACH DATABASE '$oldPath' AS tempDb")
            // Each table is copied only if it exists on both sides. SELECT * relies on the two
            // tables having the same columns in the same order.
            if (tableExists(db, "campaign", "tempDb") && tableExists(
                    db,
                    "campaign",
                    "main"
                )
            )
                db.execSQL("INSERT INTO main.campaign SELECT * FROM tempDb.campaign")
            if (tableExists(db, "validator", "tempDb") && tableExists(
                    db,
                    "validator",
                    "main"
                )
            )
                db.execSQL("INSERT INTO main.validator SELECT * FROM tempDb.validator")
            if (tableExists(db, "tags", "tempDb") && tableExists(
                    db,
                    "tags",
                    "main"
                )
            )
                db.execSQL("INSERT INTO main.tags SELECT * FROM tempDb.tags")
            // The drops run whether or not anything was copied, and IF EXISTS keeps absent tables
            // from raising an error.
            db.execSQL("DROP TABLE IF EXISTS tempDb.campaign")
            db.execSQL("DROP TABLE IF EXISTS tempDb.validator")
            db.execSQL("DROP TABLE IF EXISTS tempDb.tags")
            // Detaches before deleting so that this connection no longer has the legacy file
            // attached.
            db.execSQL("DETACH tempDb")
            context.deleteDatabase(oldPath)
            Analytics.trackEvent("event_migrate_database_success")
        } else {
            Analytics.trackEvent("event_migrate_database_failure")
        }
    }
}
