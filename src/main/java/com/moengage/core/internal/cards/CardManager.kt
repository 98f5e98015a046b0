/*
 * Forwards core SDK lifecycle calls to a cards module found by reflection when the object is first
 * used. If the module class is absent, every forward is a no-op. Sync is also gated on the remote
 * cards flag and, unlike the other forwards, logs its exceptions instead of throwing them.
 */
package com.moengage.core.internal.cards

import android.content.Context
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.database.DbAdapter

/**
 * Helper class for the Card Modules methods in the Core SDK
 * This is a bridge between card module and core for seamless integration of the SDK
 * */
internal object CardManager {

    /**
     * Resolved once during object initialisation and never retried; null means the module is
     * absent or failed to load.
     */
    private val cardHandler: CardHandler? = loadHandler()

    private fun loadHandler(): CardHandler? {
        return try {
            // newInstance needs an accessible no-argument constructor. The cast fails if the class
            // does not implement CardHandler.
            Class.forName("com.moengage.cards.core.internal.CardHandlerImpl")
                .newInstance() as CardHandler
        } catch (e: Throwable) {
            Logger.print(3) { "Core_CardManager loadHandler() : Card module not found." }
            null
        }
    }

    /**
     *  Utility method to initialise the card module
     * */
    fun initialiseCardModule(context: Context) {
        cardHandler?.initialiseModule(context)
    }

    fun onAppOpen(context: Context, sdkInstance: SdkInstance) {
        cardHandler?.onAppOpen(context, sdkInstance)
    }

    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        cardHandler?.onDatabaseMigration(
            context, unencryptedSdkInstance,
            encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter
        )
    }

    fun onLogout(context: Context, sdkInstance: SdkInstance) {
        cardHandler?.onLogout(context, sdkInstance)
    }

    /**
     * Method to sync rich cards
     * */
    fun syncCampaignsIfRequired(context: Context, sdkInstance: SdkInstance) {
        // Errors from reading remote config or from the module's sync are logged here rather than
        // passed to the caller.
        try {
            // When the cards flag is off, the module is never called, even if it is loaded.
            if (sdkInstance.remoteConfig.moduleStatus.isCardsEnabled) {
                cardHandler?.syncCampaignsIfRequired(context, sdkInstance)
            }
        } catch (e: Throwable) {
            sdkInstance.logger.print(
                1,
                e
            ) { "Core_CardManager syncCampaignsIfRequired(): " }
        }
    }
}
