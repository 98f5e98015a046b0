/*
 * Declares the calls the core SDK makes into the optional cards module. CardManager loads an
 * implementation by class name and forwards each call, so these methods may have no implementation
 * at run time.
 */
package com.moengage.core.internal.cards

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.database.DbAdapter

/**
 * Handler helper for the Core SDK to operate with rich cards
 */
internal interface CardHandler {

    fun initialiseModule(context: Context)

    fun onAppOpen(context: Context, sdkInstance: SdkInstance)

    fun syncCampaignsIfRequired(context: Context, sdkInstance: SdkInstance)

    fun onLogout(context: Context, sdkInstance: SdkInstance)

    /**
     * Receives both SdkInstances and both DbAdapters of a move from the unencrypted database to
     * the encrypted one.
     */
    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    )
}
