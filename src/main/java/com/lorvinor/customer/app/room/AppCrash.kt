/*
 * Room entity for one stored crash report, keeping its text in one row of app_crash.
 */
package com.lorvinor.customer.app.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_crash")
data class AppCrash(
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo(name = "crashData") val crashData: String
) {
    /**
     * Passing id 0 lets Room treat the key as unset and assign the next id on insert.
     */
    constructor(crashData: String) : this(0, crashData)
}
