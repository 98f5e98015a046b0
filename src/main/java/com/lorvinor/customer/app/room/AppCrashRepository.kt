/*
 * Forwards crash writes and reads to the DAO taken from the shared database instance.
 */
package com.lorvinor.customer.app.room

import android.content.Context

class AppCrashRepository(private val context: Context) {

    /**
     * Looked up once when the repository is created, so every call reuses the same DAO.
     */
    private var dao: AppCrashDao? = AppDatabase.getDatabase(context)?.crashDao()

    suspend fun insertCrash(crash: AppCrash) {
        dao?.insert(crash)
    }

    suspend fun deleteCrash(crash: AppCrash) {
        dao?.delete(crash)
    }

    /**
     * Yields every stored crash, or an empty list when the table has no rows.
     */
    suspend fun getAllCrashes(): List<AppCrash>? {
        return dao?.getAll()
    }
}
