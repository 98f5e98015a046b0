package com.moengage.core.internal.repository.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.moengage.core.internal.model.DeviceAttribute
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.entity.AttributeCacheEntity
import com.moengage.core.internal.model.database.entity.BatchDataEntity
import com.moengage.core.internal.model.database.entity.DataPointEntity
import com.moengage.core.internal.model.database.entity.InboxEntity
import com.moengage.core.internal.model.database.entity.KeyValueEntity
import com.moengage.core.internal.storage.CryptoHelper
import org.json.JSONObject

/**
 * An entity mapper class that construct database objects from Entity.
 */
internal class LocalEntityMapper(private val context: Context, private val sdkInstance: SdkInstance) {

    /**
     * creates and [ContentValues] from [InboxEntity].
     * @param inboxEntity represents [InboxEntity].
     * @return [ContentValues] of a message.
     */
    fun inboxToValues(inboxEntity: InboxEntity): ContentValues {
        val values = ContentValues()
        // Id -1 marks an entity that has no stored row yet, and _id is then left out of the
        // values.
        if (inboxEntity.id != -1L) values.put("_id", inboxEntity.id)
        // Only the message text is encrypted. The other inbox columns are stored exactly as given.
        values.put(
            "msg",
            CryptoHelper.encrypt(context, sdkInstance, inboxEntity.message)
        )
        values.put("gtime", inboxEntity.generatedTime)
        values.put("msgclicked", inboxEntity.messageClicked)
        values.put("msgttl", inboxEntity.ttl)
        values.put("msg_tag", inboxEntity.messageTag)
        values.put("campaign_id", inboxEntity.campaignId)
        return values
    }

    /**
     * Creates a [BatchDataEntity] form [Cursor] from the table.
     * @param cursor from which item need to queried, at position where the item is present.
     * @return [BatchDataEntity] of the item present in current position of cursor.
     */
    fun toBatchEntity(cursor: Cursor): BatchDataEntity {
        // Columns are read by position: 0 is the id and 1 is the encrypted payload, so the query
        // must return them in that order. If the decrypted text is not valid JSON, the JSONObject
        // constructor throws.
        return BatchDataEntity(
            cursor.getLong(0),
            JSONObject(
                CryptoHelper.decrypt(
                    context, sdkInstance,
                    cursor.getString(1)
                )
            )
        )
    }

    /**
     * Creates a [AttributeCacheEntity] form [Cursor] from the table.
     * @param cursor from which item need to queried, at position where the item is present.
     * @return [AttributeCacheEntity] of the item present in current position of cursor.
     */
    fun toAttributeEntity(cursor: Cursor): AttributeCacheEntity {
        // Column 0 is skipped. Columns 1 to 4 are read as name, encrypted value, last tracked time
        // and data type.
        return AttributeCacheEntity(
            cursor.getString(1),
            CryptoHelper.decrypt(
                context,
                sdkInstance,
                cursor.getString(2)
            ),
            cursor.getLong(3),
            cursor.getString(4)
        )
    }

    /**
     * Creates a [DeviceAttribute] form [Cursor] from the table.
     * @param cursor from which item need to queried, at position where the item is present.
     * @return [DeviceAttribute] of the item present in current position of cursor.
     */
    fun toDeviceAttribute(cursor: Cursor): DeviceAttribute {
        // Column 1 is the name and column 2 is the encrypted value. Decrypting here undoes the
        // encryption done in deviceAttributeToValues.
        return DeviceAttribute(
            cursor.getString(1),
            CryptoHelper.decrypt(
                context,
                sdkInstance,
                cursor.getString(2)
            )
        )
    }

    /**
     * Creates a [KeyValueEntity] form [Cursor] from the table.
     * @param cursor from which item need to queried, at position where the item is present.
     * @return [KeyValueEntity] of the item present in current position of cursor.
     */
    fun toKeyValueEntity(cursor: Cursor): KeyValueEntity = KeyValueEntity(
        cursor.getLong(0),
        cursor.getString(1),
        CryptoHelper.decrypt(context, sdkInstance, cursor.getString(2)),
        cursor.getLong(3)
    )

    /**
     * Creates a [DataPointEntity] form [Cursor] from the table.
     * @param cursor from which item need to queried, at position where the item is present.
     * @return [DataPointEntity] of the item present in current position of cursor.
     */
    fun toDataPointEntity(cursor: Cursor): DataPointEntity = DataPointEntity(
        cursor.getLong(0),
        cursor.getLong(1),
        CryptoHelper.decrypt(context, sdkInstance, cursor.getString(2))
    )

    /**
     * creates and [ContentValues] from [AttributeCacheEntity].
     * @param attribute represents [AttributeCacheEntity].
     * @return [ContentValues] of the attribute.
     */
    fun attributeToValues(attribute: AttributeCacheEntity): ContentValues {
        val values = ContentValues()
        // No _id is ever written by this method. The name stays in plain text, and only the value
        // is encrypted.
        values.put("name", attribute.name)
        values.put(
            "value",
            CryptoHelper.encrypt(context, sdkInstance, attribute.value)
        )
        values.put("last_tracked_time", attribute.lastTrackedTime)
        values.put("datatype", attribute.dataType)
        return values
    }

    /**
     * Creates and [ContentValues] from [BatchDataEntity].
     * @param batchEntity represents batch of data points.
     * @return [ContentValues] of the batch.
     */
    fun batchToValues(batchEntity: BatchDataEntity): ContentValues {
        val values = ContentValues()
        if (batchEntity.id != -1L) values.put("_id", batchEntity.id)
        // The payload is stored as its JSON text, encrypted. toBatchEntity decrypts it and parses
        // it back.
        values.put(
            "batch_data",
            CryptoHelper.encrypt(context, sdkInstance, batchEntity.payload.toString())
        )
        return values
    }

    /**
     * Creates a [ContentValues] from [DataPointEntity].
     * @param dataPoint represents [DataPointEntity].
     * @return [ContentValues] of the data point
     */
    fun dataPointToValues(dataPoint: DataPointEntity): ContentValues {
        val values = ContentValues()
        if (dataPoint.id != -1L) values.put("_id", dataPoint.id)
        // gtime is stored in plain text, and only details is encrypted. toDataPointEntity reads
        // id, gtime and details from columns 0 to 2.
        values.put("gtime", dataPoint.time)
        values.put(
            "details",
            CryptoHelper.encrypt(context, sdkInstance, dataPoint.details)
        )
        return values
    }

    /**
     * Creates a [ContentValues] from [DeviceAttribute].
     * @param deviceAttribute represents [DeviceAttribute].
     * @return [ContentValues] of the device attribute
     */
    fun deviceAttributeToValues(deviceAttribute: DeviceAttribute): ContentValues {
        val values = ContentValues()
        // The name is stored in plain text, and only the value is encrypted.
        values.put("attribute_name", deviceAttribute.name)

        values.put(
            "attribute_value",
            CryptoHelper.encrypt(context, sdkInstance, deviceAttribute.value)
        )

        return values
    }

    /**
     * Creates a [ContentValues] from [KeyValueEntity].
     * @param entity represents [KeyValueEntity].
     * @return [ContentValues] of the key value entry
     */
    fun keyValueToValues(entity: KeyValueEntity): ContentValues {
        val values = ContentValues()
        if (entity.id != -1L) values.put("_id", entity.id)
        // The key stays in plain text so that KeyValueStore can match it with "key = ?". Only the
        // value is encrypted. toKeyValueEntity reads columns 0 to 3 as id, key, value and
        // timestamp.
        values.put("key", entity.key)
        values.put(
            "value",
            CryptoHelper.encrypt(context, sdkInstance, entity.value)
        )
        values.put("timestamp", entity.timestamp)
        return values
    }
}
