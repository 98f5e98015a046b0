/*
 * Holds one Room database per process for the ChatMessage table, at schema version 2. getDatabase
 * builds it lazily under a lock and hands every later caller the same instance. Because the
 * builder falls back to destructive migration, a schema version change with no migration drops the
 * stored messages. The callback logs each time the database is opened.
 */
package com.lorvinor.chatsdk.database

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Database(entities = [ChatMessage::class], version = 2, exportSchema = false)
abstract class ChatDatabase : RoomDatabase(){
    
    companion object {
        /**
         * Volatile makes an instance set by one thread visible to the lock-free read in other
         * threads.
         */
        @Volatile
        private var Instance: ChatDatabase? = null

        // Build the database
        fun getDatabase(context: Context, scope: CoroutineScope): ChatDatabase {
            // Fast path: once built, the instance is returned without taking the lock.
            var tempInstance = Instance
            // Check if the instance is not null
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                // Checks again inside the lock, since another thread may have built the database
                // while this one waited.
                Instance?.let { return it }
                // The application context is used so the singleton does not keep an Activity
                // alive.
                val instance =
                    Room.databaseBuilder(context.applicationContext, ChatDatabase::class.java, "chat_database")
                        .fallbackToDestructiveMigration()
                        .addCallback(ChatDatabaseCallback(scope)).build()
                Instance = instance
                return instance

            }
        }

    }
    abstract fun chatDao(): ChatDao

    private class ChatDatabaseCallback(private val scope: CoroutineScope): RoomDatabase.Callback(){
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            Instance?.let { database ->
                scope.launch {

                }
            }
        }
        /**
         * Runs on every open of the database, not only on first creation.
         */
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            Log.v("log_tag", "database open")

        }
    }
}
