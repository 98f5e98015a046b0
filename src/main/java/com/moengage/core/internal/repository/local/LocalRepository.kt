package com.moengage.core.internal.repository.local

import com.moengage.core.internal.model.DeviceAttribute
import com.moengage.core.internal.model.DevicePreferences
import com.moengage.core.internal.model.PushTokens
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.model.StorageConfig
import com.moengage.core.internal.model.analytics.Session
import com.moengage.core.internal.model.database.entity.AttributeCacheEntity
import com.moengage.core.internal.model.database.entity.BatchDataEntity
import com.moengage.core.internal.model.database.entity.DataPointEntity
import com.moengage.core.internal.model.database.entity.InboxEntity
import com.moengage.core.internal.model.network.SyncRequest
import com.moengage.core.internal.model.reports.ReportsState
import org.json.JSONObject

/**
 * @suppress
 */
internal interface LocalRepository {

    /**
     * Get Application Unique identifier to this device.
     * This identifier is used to uniquely identify Application on
     * the device.
     * @return Unique identifier.
     */
    fun getUniqueId(): String

    /**
     * Get application version code.
     * @return already present version code
     */
    fun getAppVersionCode(): Int

    /**
     * Check if analytics is enabled or disabled for this device.
     * @return true if set enabled else false.
     */
    fun isAnalyticsEnabled(): Boolean

    /**
     * Check if Push is enabled for this device.
     * @return true if set enabled else false.
     */
    fun isPushEnabled(): Boolean

    /**
     * Get the state of Sdk.
     * @return SdkStatus object of present state.
     */
    fun getSdkStatus(): SdkStatus

    /**
     * Get app key associated with this device.
     * @return app key.
     */
    fun getAppKey(): String

    /**
     * Get the installation timestamp (First launch timestamp) for application.
     * @return time of installation.
     */
    fun getInstallTime(): Long

    /**
     * Check if this is a first launch or second launch.
     * @return true if it is a first launch else false.
     */
    fun isFirstLaunch(): Boolean

    /**
     * Check if current user of the device has opted out of tracking.
     * @return true if tracking is opted out else false.
     */
    fun isOptedOut(): Boolean

    /**
     * Get the stored advertising id.
     * @return advertising id.
     */
    fun getAdvertisingId(): String

    /**
     * Get Device Preferences.
     * @return current state of preferences. {@link DevicePreferences}.
     */
    fun getDevicePreferences(): DevicePreferences

    /**
     * Get cached device attribute.
     * @param attributeName name of attribute.
     */
    fun getDeviceAttribute(attributeName: String): DeviceAttribute?

    /**
     * Get the service user has opted for.
     * @return Push Service or null if not present.
     */
    fun getPushService(): String?

    /**
     * Get push token.
     */
    fun getPushToken(): String?

    /**
     * Get PushTokens.
     * @return PushTokens object for the device.
     */
    fun getPushTokens(): PushTokens

    /**
     * Get Stored screen names for Non Auto Track Screen Names.
     * @return non automatically tracked screen names.
     */
    fun getScreenNames(): Set<String>?

    /**
     * Get stored time at which last sync was attempted.
     * @return time of last sync.
     */
    fun getLastDataSyncTime(): Long

    /**
     * Get attribute associated with a give attribute name.
     * @param attributeName attribute name
     * @return {@link AttributeCacheEntity}.
     */
    fun getAttribute(attributeName: String): AttributeCacheEntity?

    /**
     * Return the stored configuration.
     * @return stored configuration.
     */
    fun getSdkConfig(): StorageConfig

    /**
     * Return the last config sync time.
     * @return Long value for time.
     */
    fun getLastConfigSyncTime(): Long

    /**
     * Check if current session is active.
     * @return true if session started else false.
     */
    fun isSessionActive(): Boolean

    /**
     * Get Encryption key used for encrypting the data in the database.
     * @return encryption key if value is set or else null
     */
    fun getEncryptionKey(): String?

    /**
     * Check if the complete data needs to be encrypted or selected data will be encrypted.
     * @return true for complete encryption else false for selected encryption.
     */
    fun isDataEncrypted(): Boolean

    /**
     * Get details about current session.
     * @return details about current session.
     */
    fun getCurrentSession(): Session?

    /**
     * Store the details of the given session.
     * @param session session to store.
     */
    fun saveSession(session: Session)

    /**
     * Get the time stamp when current session started.
     * @return time in milliseconds.
     */
    fun getSessionStartTime(): Long

    /**
     * Get the reports state to be used during initialisation in real time event processor.
     */
    fun getReportsState(): ReportsState

    /**
     * Get current state of registration of push services.
     * @return true if registered else false.
     */
    fun isPushRegistered(): Boolean

    /**
     * Insert the attribute to the cache.
     * @param attribute attribute to cache.
     */
    fun insertAttribute(attribute: AttributeCacheEntity)

    /**
     * Update the attribute in the cache.
     * @param attribute attribute to cache.
     */
    fun updateAttribute(attribute: AttributeCacheEntity)

    /**
     * Update the tracked attribute to DB.
     * @param deviceAttribute attribute to cache.
     */
    fun insertDeviceAttribute(deviceAttribute: DeviceAttribute)

    /**
     * Store the advertising id to preferences.
     * @param gaid gaid or any identifier for device.
     */
    fun setAdvertisingId(gaid: String)

    /**
     * Store the opted service to preferences.
     * @param pushService service opted for push tokens.
     */
    fun setPushService(pushService: String)

    /**
     * Store the push token for the given key.
     * @param key key of the token.
     * @param token push token.
     */
    fun saveToken(key: String, token: String)

    /**
     * Set the time at which data sync was attempted last.
     */
    fun setLastDataSyncTime(time: Long)

    /**
     * Store the given time.
     * @param time time in milliseconds.
     */
    fun saveTime(time: Long)

    /**
     * Set push service is enabled or not for user.
     */
    fun setNotificationStatus(status: Boolean)

    /**
     * Store or update newer version code at preferences.
     */
    fun setAppVersionCode(versionCode: Int)

    /**
     * Store the non auto tracked screen names.
     * @param screenNames list of screens that needs to tracked manually
     */
    fun setScreenNames(screenNames: Set<String>)

    fun setDeviceTrackingEnabled(isEnabled: Boolean)

    /**
     * Set the state of sdk. {@link SdkStatus}.
     * @param status state of sdk
     */
    fun setSdkStatus(status: SdkStatus)

    /**
     * Set the state of auto tracking to preference.
     * @param state auto tracking is enabled or not for app.
     */
    fun setAutoTracking(state: Boolean)

    /**
     * Set the current state of background sync to preference.
     * @param state state of background sync.
     */
    fun setBackgroundSyncEnabled(state: Boolean)

    /**
     * Set the last response received after syncing the data.
     *
     * @param configurationString string for AcsConfig
     */
    fun saveConfiguration(configurationString: String)

    /**
     * Set the last config sync time.
     *
     * @param time lastSyncTime
     */
    fun setLastConfigSyncTime(time: Long)

    /**
     * Store the encryption key.
     *
     * @param encryptionEncodedKey encoded key for encryption
     */
    fun setEncryptionKey(encryptionEncodedKey: String)

    /**
     * Set the current reports state of the SDK.
     * @param state current reports state.
     */
    fun setSyncState(state: Int)

    /*
    Data Points
     */
    fun insertDataPoint(dataPoint: DataPointEntity): Long

    /**
     * The whole list goes in one call, and one Long comes back for it. insertDataPoint, by
     * contrast, returns one Long for a single entity.
     */
    fun insertDataPoints(dataPoints: List<DataPointEntity>): Long

    /**
     * batchSize is chosen by the caller and passed through. It is not fixed by this interface.
     */
    fun getDataPoints(batchSize: Int): List<DataPointEntity>

    fun getDataPointCount(): Int

    fun deleteStaleData()

    /**
     * Build SyncRequest for network call.
     */
    fun buildSyncRequest(): SyncRequest

    /*
        Batch Handlers
     */
    fun getBatches(batchSize: Int): List<BatchDataEntity>

    fun clearBatches()

    fun insertBatch(batch: BatchDataEntity): Long

    /**
     * markBatchSent and deleteBatch both take the whole BatchDataEntity and report an Int.
     */
    fun markBatchSent(batch: BatchDataEntity): Int

    fun deleteBatch(batchEntity: BatchDataEntity): Int

    fun clearAttributes()

    /**
     * The SdkInstance is passed explicitly, so the JSON is built for whichever instance the caller
     * supplies.
     */
    fun buildAppInfoJson(sdkInstance: SdkInstance): JSONObject

    /**
     * Preferences, tokens and the instance are all passed in, even though getters for the first
     * two exist on this interface. Callers decide which values go into the JSON.
     */
    fun createDeviceInfoJson(
        devicePreferences: DevicePreferences,
        pushTokens: PushTokens,
        sdkInstance: SdkInstance
    ): JSONObject

    fun clearData()

    /*
        Inbox Handler
     */
    fun insertInboxEntity(inboxEntity: InboxEntity): Long

    fun setVerificationRegistered(hasVerificationRegistered: Boolean)
}
