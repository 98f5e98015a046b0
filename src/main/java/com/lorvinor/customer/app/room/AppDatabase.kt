/*
 * Defines the Room database for crash rows and lazily builds one shared instance in getDatabase,
 * which the repository uses to get its DAO.
 */
package com.lorvinor.customer.app.room

import android.content.Context
import android.database.sqlite.SQLiteException
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising this version needs a matching migration, or Room throws when it opens an older database
 * file.
 */
@Database(entities = [AppCrash::class], version = 2,exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun crashDao(): AppCrashDao

    companion object {

        // Rebuilds app_crash with an auto-generated id column, keeping the stored crash data
        private val MIGRATION_1_2 = object : Migration(1, 2) {

            override fun migrate(database: SupportSQLiteDatabase) {
                try {

                    database.execSQL("CREATE TABLE crash_temp(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "crashData TEXT NOT NULL)")

                    // Old ids are not copied, so the rows are renumbered starting from 1.
                    database.execSQL("INSERT INTO crash_temp(crashData) " +
                            "SELECT crashData FROM app_crash")

                    database.execSQL("DROP TABLE app_crash")
                    // Renaming last gives the rebuilt table the name and schema that Room checks
                    // against the entity.
                    database.execSQL("ALTER TABLE crash_temp RENAME TO app_crash")
                } catch (e: SQLiteException) { throw e }

            }
        }

        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again inside the lock so that a thread which waited here returns the
                // existing instance instead of building a second one.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "app_crash.db"
                ).run {
                    addMigrations(MIGRATION_1_2)
                    build()
                }
                INSTANCE = instance
                instance
            }
        }
    }
}
