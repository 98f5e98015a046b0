package com.moengage.core.internal.repository.local

import android.content.Context
import android.database.Cursor
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.SelectionClause
import com.moengage.core.internal.model.database.entity.KeyValueEntity
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.contract.KeyValueStoreContract
import com.moengage.core.internal.utils.TimeUtils

/**
 * Key value storage backed by the KEY_VALUE_STORE table.
 */
internal class KeyValueStore(
    private val context: Context,
    private val dbAdapter: DbAdapter,
    private val sdkInstance: SdkInstance
) {

    private val tag = "Core_KeyValueStore"

    private val entityMapper = LocalEntityMapper(context, sdkInstance)

    /**
     * Insert a key and value pair to key value table.
     * @param key represents the key
     * @param value represents the value
     */
    private fun insert(key: String, value: Any) {
        try {
            // Id -1 marks a row that is not stored yet, so keyValueToValues leaves out _id. The
            // value is kept as its toString() text, and readers get it back as a String.
            val values =
                entityMapper.keyValueToValues(
                    KeyValueEntity(-1, key, value.toString(), TimeUtils.currentTimeMillis())
                )
            dbAdapter.insert("KEY_VALUE_STORE", values)
        } catch (throwable: Throwable) {
            // Failures are logged and swallowed, so put gives its callers no error signal.
            sdkInstance.logger.log(1, throwable) { "$tag insert() : " }
        }
    }

    /**
     * Update the [KeyValueEntity].
     * @param keyValueEntity that needs to be updated.
     */
    private fun update(keyValueEntity: KeyValueEntity) {
        try {
            val values = entityMapper.keyValueToValues(keyValueEntity)
            // Rows are matched by key, not by _id, so every row holding this key gets the new
            // value and timestamp.
            dbAdapter.update(
                "KEY_VALUE_STORE",
                values,
                SelectionClause(
                    "key = ? ",
                    arrayOf(keyValueEntity.key)
                )
            )
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag update() : " }
        }
    }

    /**
     * Get stored value for given [key].
     * @param key represents key whose value need to be returned.
     * @return stored value if present, or else returns null.
     */
    fun get(key: String): KeyValueEntity? {
        var cursor: Cursor? = null
        try {
            cursor = dbAdapter.query(
                "KEY_VALUE_STORE",
                QueryParams(
                    KeyValueStoreContract.tableName(),
                    SelectionClause(
                        "key = ? ",
                        arrayOf(key)
                    )
                ),
            )
            // Only the first matching row is read. If no row matches, the result is null.
            return if (cursor != null && cursor.moveToFirst()) {
                entityMapper.toKeyValueEntity(cursor)
            } else {
                null
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag get() : " }
        } finally {
            // This runs on every path, including the return inside try, so the cursor is always
            // closed.
            cursor?.close()
        }
        // This is reached only when the query or the mapping threw.
        return null
    }

    /**
     * Put [value] for key [key].
     * This will update the [value] for key if present.
     * @param key represents the key
     * @param value represents the value
     */
    fun put(key: String, value: Any) {
        try {
            // Looking the key up first keeps the stored id for the update. get also returns null
            // when its query throws, and in that case a new row is inserted.
            val keyValueEntity = get(key)
            if (keyValueEntity != null) {
                // Only the value and the timestamp change here. The id and the key are carried
                // over from the stored row.
                update(
                    KeyValueEntity(
                        keyValueEntity.id, key, value.toString(), TimeUtils.currentTimeMillis()
                    )
                )
            } else {
                insert(key, value)
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag put() : " }
        }
    }
}
