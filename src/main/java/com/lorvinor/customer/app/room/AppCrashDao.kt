/*
 * Declares the suspend insert, delete and read-all queries on app_crash that Room generates code
 * for.
 */
package com.lorvinor.customer.app.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AppCrashDao {
    /**
     * Returns the row id SQLite assigned to the new crash.
     */
    @Insert
    suspend fun insert(crash: AppCrash):Long

    @Delete
    suspend fun delete(crash: AppCrash)

    @Query("SELECT * FROM app_crash")
    suspend fun getAll(): List<AppCrash>
}
