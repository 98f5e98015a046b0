/*
 * Declares the storage contract for push campaigns: payloads and timestamps looked up by campaign
 * id, counts and trimming, repost campaigns with an expiry time, the repost status flag, and
 * legacy-data migration.
 */
package com.moengage.pushbase.internal.repository.local

import android.os.Bundle
import com.moengage.pushbase.model.CampaignPayload
import org.json.JSONException

interface LocalRepository {
    fun insertCampaign(campaignPayload: CampaignPayload): Long

    fun deleteCampaign(campaignId: String)

    fun getCampaignCount(): Int

    fun hasCampaign(campaignId: String): Boolean

    fun trimCampaigns(count: Int)

    fun getAllPushPayloads(): List<Bundle>

    fun getPushPayload(campaignId: String): Bundle?

    fun insertPushPayload(pushPayload: Bundle): Int

    fun getCampaignPayload(campaignId: String): CampaignPayload?

    fun getCampaignTimestamp(campaignId: String): Long

    fun getPendingCount(): Int

    fun getLastCampaignId(): String?

    fun insertRepostCampaign(notificationPayload: CampaignPayload, expiryTime: Long): Long

    fun deleteRepostCampaign(id: Int)

    fun setPushRepostStatus(status: Boolean)

    /**
     * Kotlin does not enforce the JSONException declared here, but Java callers must catch or
     * declare it.
     */
    @Throws(JSONException::class)
    fun migrateLegacyData(): Boolean
}
