/*
 * Room database type that hands out the campaign, tag and validator DAOs; ConnectDatabaseProvider
 * builds and caches the shared instance.
 */
package com.lorvinor.communicationhub.database

import androidx.room.RoomDatabase
import com.lorvinor.communicationhub.dao.CampaignDao
import com.lorvinor.communicationhub.dao.TagDao
import com.lorvinor.communicationhub.dao.ValidatorDao

abstract class ConnectDatabase : RoomDatabase() {
    abstract fun campaignDao(): CampaignDao
    abstract fun tagDao(): TagDao
    abstract fun validatorDao(): ValidatorDao
}
