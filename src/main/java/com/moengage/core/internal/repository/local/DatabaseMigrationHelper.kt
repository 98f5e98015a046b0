/*
 * Copies the rows of five tables from the unencrypted database into the encrypted one. For each
 * row, a mapper tied to the unencrypted SdkInstance reads the cursor into an entity. A second
 * mapper, tied to the encrypted SdkInstance, turns that entity into insertable values.
 * migrateTables runs the tables in a fixed order, and each table method catches and logs its own
 * failure so the remaining tables still run. No step here deletes or changes the source rows.
 */
package com.moengage.core.internal.repository.local

import android.content.Context
import android.database.Cursor
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.contract.AttributeCacheContract
import com.moengage.core.internal.storage.database.contract.BatchDataContract
import com.moengage.core.internal.storage.database.contract.DataPointsContract
import com.moengage.core.internal.storage.database.contract.KeyValueStoreContract
import com.moengage.core.internal.storage.database.contract.UserAttributesContract

/**
 * Implementation class to migrate data from unencrypted database to encrypted database
 * @param encryptedSdkInstance Instance of sdk with encryption enabled.
 * @param unencryptedSdkInstance Instance of Sdk with encryption disabled.
 * @param encryptedDbAdapter The database adapter for encrypted database
 * @param unencryptedDbAdapter The database adapter for unencrypted database
 */

internal class DatabaseMigrationHelper(
    context: Context,
    unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DbAdapter,
    private val encryptedDbAdapter: DbAdapter
) {

    /**
     * Log prefix shared by all messages from this helper.
     */
    private val tag = "Core_DatabaseMigrationHelper"

    /**
     * Used only to read cursors from the unencrypted database into entities.
     */
    private val unencryptedMapper: LocalEntityMapper = LocalEntityMapper(
        context = context, sdkInstance = unencryptedSdkInstance
    )

    /**
     * Used only to build insert values for the encrypted database; the entity is the hand-off
     * between the two mappers.
     */
    private val encryptedMapper: LocalEntityMapper = LocalEntityMapper(
        context = context, sdkInstance = encryptedSdkInstance
    )

    /**
     * Initiate database migration for all tables to convert database from unencrypted to encrypted
     */
    fun migrateTables() {
        // Order is ATTRIBUTE_CACHE, KEY_VALUE_STORE, DATAPOINTS, BATCH_DATA, USERATTRIBUTES. Each
        // method catches Throwable inside its try block, so a failing table does not stop the
        // later ones, and the caller gets no result telling which tables failed.
        migrateAttributeCacheTable()
        migrateKeyStoreTable()
        migrateDataPointsTable()
        migrateBatchDataTable()
        migrateDeviceAttributesTable()
    }

    /**
     * Migrates data of the KEY_VALUE_STORE table from the unencrypted database
     * to the encrypted database
     */
    private fun migrateKeyStoreTable() {
        // Declared outside try so that finally can close it on every path.
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.print {
                "$tag migrateKeyStoreTable() : will migrate data"
            }
            // Reads the source table using the contract's column projection.
            cursor = unencryptedDbAdapter.query(
                table = "KEY_VALUE_STORE",
                queryParams = QueryParams(KeyValueStoreContract.getProjection(), null)
            )
            // A null cursor, or moveToFirst returning false on an empty table, inserts nothing but
            // still reaches the completion log.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The entity is read with the unencrypted mapper and written with the
                    // encrypted one.
                    val keyValueEntity = unencryptedMapper.toKeyValueEntity(cursor)
                    val values = encryptedMapper.keyValueToValues(keyValueEntity)
                    // The insert's result is not checked; only a thrown error interrupts the loop.
                    encryptedDbAdapter.insert("KEY_VALUE_STORE", values)
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.print { "$tag migrateKeyStoreTable() : migration completed" }
        } catch (e: Throwable) {
            // Example: if the third of five rows throws, rows one and two stay in the encrypted
            // table and rows three to five are not copied. The error is logged, and migrateTables
            // goes on to the next table.
            encryptedSdkInstance.logger.print(1, e) { "$tag migrateKeyStoreTable() : " }
        } finally {
            // Closes the cursor on the success, empty and error paths alike.
            cursor?.close()
        }
    }

    /**
     * Migrates data of the ATTRIBUTE_CACHE table from the unencrypted database
     * to the encrypted database
     */
    private fun migrateAttributeCacheTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.print { "$tag migrateAttributeCacheTable() : will migrate data" }
            // Same read-convert-insert loop as the key-value table, applied to ATTRIBUTE_CACHE.
            cursor = unencryptedDbAdapter.query(
                table = "ATTRIBUTE_CACHE",
                queryParams = QueryParams(AttributeCacheContract.getProjection(), null)
            )
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val attributeEntity = unencryptedMapper.toAttributeEntity(cursor)
                    val values = encryptedMapper.attributeToValues(attributeEntity)
                    encryptedDbAdapter.insert("ATTRIBUTE_CACHE", values)
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.print { "$tag migrateAttributeCacheTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.print(1, e) { "$tag migrateAttributeCacheTable() : " }
        } finally {
            // Only this table logs the closing step; the close itself matches the other methods.
            encryptedSdkInstance.logger.print { "$tag migrateAttributeCacheTable() : Closing cursor" }
            cursor?.close()
        }
    }

    /**
     * Migrates data of the DATAPOINTS table from the unencrypted database
     * to the encrypted database
     */
    private fun migrateDataPointsTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.print { "$tag migrateDataPointsTable() : will migrate data" }
            // Same pattern for DATAPOINTS; a failure here leaves earlier data points copied and
            // the rest skipped.
            cursor = unencryptedDbAdapter.query(
                table = "DATAPOINTS",
                queryParams = QueryParams(DataPointsContract.getProjection(), null)
            )
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val dataPointEntity = unencryptedMapper.toDataPointEntity(cursor)
                    val values = encryptedMapper.dataPointToValues(dataPointEntity)
                    // Each row becomes one insert; the loop does not batch rows or wrap them in a
                    // transaction.
                    encryptedDbAdapter.insert("DATAPOINTS", values)
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.print { "$tag migrateDataPointsTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.print(1, e) { "$tag migrateDataPointsTable() : " }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Migrates data of the BATCH_DATA table from the unencrypted database
     * to the encrypted database
     */
    private fun migrateBatchDataTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.print { "$tag migrateBatchDataTable() : will migrate data" }
            // Same pattern for BATCH_DATA.
            cursor = unencryptedDbAdapter.query(
                table = "BATCH_DATA",
                queryParams = QueryParams(BatchDataContract.getProjection(), null)
            )
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val batchEntity = unencryptedMapper.toBatchEntity(cursor)
                    val values = encryptedMapper.batchToValues(batchEntity)
                    encryptedDbAdapter.insert("BATCH_DATA", values)
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.print { "$tag migrateBatchDataTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.print(1, e) { "$tag migrateBatchDataTable() : " }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Migrates data of the USERATTRIBUTES table from the unencrypted database
     * to the encrypted database
     */
    private fun migrateDeviceAttributesTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.print { "$tag migrateDeviceAttributesTable() : will migrate data" }
            // Rows of USERATTRIBUTES are read as device attribute entities and written back to the
            // same table name in the encrypted database.
            cursor = unencryptedDbAdapter.query(
                table = "USERATTRIBUTES",
                queryParams = QueryParams(UserAttributesContract.getProjection(), null)
            )
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val deviceAttribute = unencryptedMapper.toDeviceAttribute(cursor)
                    val values = encryptedMapper.deviceAttributeToValues(deviceAttribute)
                    encryptedDbAdapter.insert("USERATTRIBUTES", values)
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.print { "$tag migrateDeviceAttributesTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.print(1, e) { "$tag migrateDeviceAttributesTable() : " }
        } finally {
            // Last table of the run; once this cursor is closed, migrateTables returns.
            cursor?.close()
        }
    }
}
