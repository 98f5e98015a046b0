/*
 * Room database declaring the operator and input-field tables at schema version 1, with
 * OperatorsDao as its only data access object.
 */
package com.lorvinor.olamoneyrest.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.lorvinor.olamoneyrest.database.dao.OperatorsDao
import com.lorvinor.olamoneyrest.database.entities.EntityInputField
import com.lorvinor.olamoneyrest.database.entities.EntityOperator

@Database(entities = [EntityOperator::class, EntityInputField::class], version = 1)
internal abstract class OlaMoneyDB : RoomDatabase() {

    abstract fun operatorsDao():OperatorsDao

}
