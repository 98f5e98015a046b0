/*
 * Copies rows of two push tables, PUSH_REPOST_CAMPAIGNS and then CAMPAIGNLIST, from the
 * unencrypted DbAdapter into the encrypted one, using one CampaignDataMapper per SdkInstance.
 * migrate runs both passes in turn. Each pass opens its own cursor, walks every row and passes it
 * to the destination adapter. It closes the cursor in a finally block, and a failure in one pass
 * is caught there, so the other pass still runs.
 */
package com.moengage.pushbase.internal.repository.local

import android.content.Context
import android.database.Cursor
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.contract.c_2
import com.moengage.core.internal.storage.database.contract.i_2

/**
 * [DatabaseMigrationHelper] helps in moving data from the unencrypted database to the encrypted
 * Database.
 */
class DatabaseMigrationHelper(
    context: Context,
    unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DbAdapter,
    private val encryptedDbAdapter: DbAdapter
) {

    private val tag = "PushBase_7.0.2_DatabaseMigrationHelper"

    /**
     * Each SdkInstance gets its own mapper: this one only turns source cursor rows into objects,
     * and the encrypted one only builds the rows written to the destination.
     */
    private val unencryptedMapper = CampaignDataMapper(context, unencryptedSdkInstance)

    private val encryptedMapper = CampaignDataMapper(context, encryptedSdkInstance)

    fun migrate() {
        migratePushRepostCampaignsTable2()
        migrateCampaignListTable2()
    }

    /**
     * CampaignEntry in unencrypted database are serialized and stored into the encrypted database.
     */
    private fun migrateCampaignListTable2() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.d.c { "$tag migrateCampaignListTable() : will migrate data" }
            cursor = unencryptedDbAdapter.e(
                "CAMPAIGNLIST",
                QueryParams(c_2.a(), null)
            )
            // If the cursor is null or the table is empty, the loop is skipped; moveToFirst starts
            // at the first row, so the do-while body runs once per row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // column 1 holds the campaign id, column 2 its expiry
                    val campaignId: String = cursor.getString(1)
                    val expiry: Long = cursor.getLong(2)

                    // The destination row is built from only the id and the expiry, so no other
                    // source column is carried over.
                    encryptedDbAdapter.d(
                        "CAMPAIGNLIST",
                        encryptedMapper.toCampaignListEntry(campaignId, expiry)
                    )
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.d.c { "$tag migrateCampaignListTable() : migration completed" }
        } catch (e: Throwable) {
            // Any exception ends this pass at the failing row, and rows already written stay in
            // the destination.
            encryptedSdkInstance.d.c(1, e) { "$tag migrateCampaignListTable() : " }
        } finally {
            cursor?.close()
        }
    }

    /**
     * RepostCampaign payloads are read from the unencrypted database and serialized to the
     * encrypted database.
     */
    private fun migratePushRepostCampaignsTable2() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.d.c { "$tag migratePushRepostCampaignsTable() : will migrate data" }

            cursor = unencryptedDbAdapter.e(
                "PUSH_REPOST_CAMPAIGNS",
                QueryParams(i_2.a(), null)
            )
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // When fromCursor returns null the row is skipped; continue in a do-while
                    // jumps to the moveToNext condition, so the cursor still moves forward.
                    val repostCampaign = unencryptedMapper.fromCursor(cursor) ?: continue
                    encryptedDbAdapter.d(
                        "PUSH_REPOST_CAMPAIGNS",
                        encryptedMapper.toContentValues(repostCampaign)
                    )
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.d.c { "$tag migratePushRepostCampaignsTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.d.c(1, e) { "$tag migratePushRepostCampaignsTable() : " }
        } finally {
            cursor?.close()
        }
    }
}
