/*
 * Decides whether data saved by an earlier 3p setup must be moved to 2p onboarding, and drives
 * that move. execute reads the stored payload, token, mobile number, app id and device id. It then
 * either finishes at once, starts fresh registration, or sends a MigrateDevice request whose
 * MigrateDeviceCallback calls back into updateDeviceId and onMigrationApiSuccess.
 * registeredMobileNumber is shared state set by execute and read by both callbacks, so execute
 * must run first.
 */
package com.razorpay.upi.twoParty.sdk.oliveMigration

import android.app.Activity
import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.datastore.base.SharedPreferenceManager
import com.razorpay.upi.core.sdk.device.base.Device
import com.razorpay.upi.core.sdk.device.model.RegisterDeviceDetails
import com.razorpay.upi.core.sdk.identity.model.IMetadata
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.sim.model.SIM
import com.razorpay.upi.twoParty.sdk.oliveMigration.helpers.Utils
import com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal.MigrationApiResponse
import com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal.MigrationRequestBody
import com.razorpay.upi.twoParty.sdk.oliveMigration.usecase.MigrateDevice

object MigrationEvalutor {

    private const val OLIVE_SHARED_PREFS_NAME = "OliveCrypto"
    private const val MOBILE_NUMBER = "mobile_number"
    private const val APP_ID = "appId"
    private const val NPCI_TOKEN_KEY = "commonlibToken"
    private const val DEVICE_ID_KEY = "deviceId"
    private const val XML_PAYLOAD_KEY = "xmlPayLoadString"
    /**
     * Shared across calls: it is true from the moment doFreshRegistration launches a
     * link-new-account run until the next doFreshRegistration call ends it.
     */
    private var isRegistrationInProgress: Boolean = false
    /**
     * Set by execute from the stored mobile number; the migration steps and callbacks force-unwrap
     * it, so they depend on execute having found a value.
     */
    internal var registeredMobileNumber: String? = null

    /**
     * Base name of the analytics chain event; failures append a suffix, giving
     * 3P_2P_migration_failure.
     */
    const val EVENT_NAME = "3P_2P_migration"

    /**
     * Works as a two-step toggle: the first call marks registration in progress and re-launches
     * the link-new-account flow, and the next call clears the flag and reports success with no
     * further work. Calls one, two and three therefore launch, succeed and launch again.
     */
    internal fun doFreshRegistration(
        viewDelegate: Activity,
        callback: Callback<Empty>,
    ) {
        if (isRegistrationInProgress) {
            isRegistrationInProgress = false
            callback.onSuccess(Empty())
            return
        } else {
            isRegistrationInProgress = true
            Utils.reInvokeLinkNewAccountFunction(viewDelegate)
        }
    }

    private fun isMigrationNeeded(
        xmlPayLoadString: String?,
        commonLibToken: String?,
        deviceId: String?,
    ): Boolean {
        // Migration is attempted only when all three values exist; if any one is null there is
        // nothing to migrate.
        return xmlPayLoadString != null && commonLibToken != null && deviceId != null
    }

    private fun isTwoPartyOnboarded(viewDelegate: Activity): Boolean {
        // A saved npci_token marks the device as already onboarded on 2p; onMigrationApiSuccess
        // writes this same key once migration is verified.
        return SharedPreferenceManager.getString(viewDelegate, "npci_token") != null
    }

    internal fun onMigrationApiSuccess(
        migrationResponse: MigrationApiResponse,
        deviceId: String?,
        commonLibToken: String?,
        viewDelegate: Activity,
        migrationEvent: ChainEvent,
        isLinkNewAccountFlow: Boolean,
        callback: Callback<Empty>,
    ) {
        // An unverified device ends the migration. Link-new-account flows fall back to fresh
        // registration, other callers get MIGRATION_FAILURE, and the event is logged with the full
        // response. Nothing is written to preferences.
        if (!migrationResponse.isDeviceVerified) {
            if (isLinkNewAccountFlow) doFreshRegistration(
                viewDelegate,
                callback
            ) else callback.onFailure(
                CustomError(
                    "MIGRATION_FAILURE",
                    "The device id was not recognised by the server. This may get resolved automatically, so please retry after some time.",
                    true
                )
            )
            migrationEvent.onFailure(
                CustomError(
                    EVENT_NAME + "_failure",
                    "Verification failed after migration.\n" +
                            "Response: " + Gson().toJson(migrationResponse)
                ),
                hashMapOf(
                    "mobile" to registeredMobileNumber!!
                ), true
            )
            return
        }

        // Only a verified device gets the old device id and token saved as its 2p values; execute
        // has already confirmed both are non-null through isMigrationNeeded.
        SharedPreferenceManager.setString(viewDelegate, "device_id", deviceId!!)
        SharedPreferenceManager.setString(viewDelegate, "npci_token", commonLibToken!!)

        migrationEvent.onSuccess(
            hashMapOf("mobile" to registeredMobileNumber!!),
            true
        )
        callback.onSuccess(Empty())
    }

    internal fun updateDeviceId(
        context: Activity,
        newDeviceId: String,
        updatedSim: SIM,
        encryptionKey: String,
    ) {
        // Keeps the stored device id, the InitData metadata and the device fingerprint in step,
        // while reusing the existing location details. The SIM id is zero-padded to four
        // characters, so "3" becomes "0003" and longer ids stay as they are.
        SharedPreferenceManager.setString(context, "device_id", newDeviceId)
        InitData.metadata = IMetadata(
            RegisterDeviceDetails(
                newDeviceId,
                InitData.appId,
                updatedSim.id.padStart(4, '0')
            ),
            InitData.metadata.deviceLocationDetails
        )
        Utils.generateDeviceFingerprint(updatedSim, encryptionKey,true)
    }

    fun execute(
        sim: SIM,
        viewDelegate: Activity,
        encryptionKey: String,
        isLinkNewAccountFlow: Boolean,
        callback: Callback<Empty>,
    ) {
        // Captured before any writes, so the catch block can restore the original device id if
        // anything below throws.
        val currentDeviceId = Device.getDeviceId(viewDelegate)
        val sharedPref = viewDelegate.getSharedPreferences(
            OLIVE_SHARED_PREFS_NAME,
            Context.MODE_PRIVATE
        )
        // These values come from the earlier 3p setup's own preferences file, and any of them may
        // be null.
        val xmlPayLoadString = sharedPref.getString(XML_PAYLOAD_KEY, null)
        val commonLibToken = sharedPref.getString(NPCI_TOKEN_KEY, null)
        registeredMobileNumber = sharedPref.getString(MOBILE_NUMBER, null)
        val appId = sharedPref.getString(APP_ID, null)
        val deviceId = sharedPref.getString(DEVICE_ID_KEY, null)

        try {
            // Case 1 : User has already onboarded on 2p.
            if (isTwoPartyOnboarded(viewDelegate)) {
                callback.onSuccess(Empty())
                return
            }
            // Case 2 : Nothing to migrate from 3p.
            if (!isMigrationNeeded(xmlPayLoadString, commonLibToken, deviceId)) {
                if (isLinkNewAccountFlow)
                    callback.onSuccess(Empty())
                else Utils.returnEmptyListToCaller(viewDelegate)
                return
            }
            // Case 3 : There are no accounts to migrate.
            if (!Utils.has3PLinkedBankAccounts(viewDelegate)) {
                if (isLinkNewAccountFlow)
                    doFreshRegistration(viewDelegate, callback)
                else Utils.returnEmptyListToCaller(viewDelegate)
                return
            }
            // The chain event starts only once a migration is actually attempted; it is passed to
            // MigrateDeviceCallback so that either outcome closes it.
            val migrationEvent =
                Analytics.trackChainEvent(
                    EVENT_NAME,
                    hashMapOf(
                        "mobile" to registeredMobileNumber!!
                    ),
                    true
                )
            // This first SIM keeps the raw sim id and is only serialised into
            // registered_sim_details; the later SIM replaces its id with the Turbo lumberjack
            // device id.
            var updatedSim = SIM(
                sim.id,
                registeredMobileNumber!!,
                sim.slot,
                sim.provider
            )

            // Turbo lumberjack SP storage

            val turboLumberjackDeviceId = Utils.getTurboLumberjackDeviceId(viewDelegate)
            SharedPreferenceManager.setString(
                viewDelegate,
                "registered_sim_details",
                Gson().toJson(updatedSim)
            )
            // The old device id is written first. updateDeviceId below overwrites it with the
            // Turbo lumberjack id before the request is sent, and MigrateDeviceCallback later
            // writes the old id back.
            SharedPreferenceManager.setString(viewDelegate, "device_id", deviceId!!)

            updatedSim = SIM(
                turboLumberjackDeviceId,
                registeredMobileNumber!!,
                sim.slot,
                sim.provider,
            )
            updateDeviceId(viewDelegate, turboLumberjackDeviceId, updatedSim, encryptionKey)
            Device.updateDeviceData(simId = updatedSim.id.padStart(4, '0'))
            // Sends the old and new device ids, the padded SIM id and the device details. Its
            // outcome goes to MigrateDeviceCallback, which receives everything it needs to finish
            // or fall back.
            MigrateDevice().invoke(
                viewDelegate,
                MigrationRequestBody(
                    mobileNumber = registeredMobileNumber!!,
                    newDeviceId = turboLumberjackDeviceId,
                    oldDeviceId = deviceId,
                    appId = appId!!,
                    deviceIdConsent = turboLumberjackDeviceId,
                    simId = sim.id.padStart(4, '0'),
                    manufacturer = Build.MANUFACTURER,
                    model = Build.MODEL,
                    deviceType = "Android",
                    osVersion = Build.VERSION.RELEASE
                ),
                MigrateDeviceCallback(
                    updatedSim,
                    sim,
                    viewDelegate,
                    deviceId,
                    encryptionKey,
                    commonLibToken,
                    migrationEvent,
                    isLinkNewAccountFlow,
                    callback
                )
            )
        } catch (e: Exception) {
            // Any exception above, including a failed force-unwrap, restores the device id read at
            // the start; the mobile number may still be null, so it is logged as the text null.
            updateDeviceId(viewDelegate, currentDeviceId, sim, encryptionKey)
            val stacktrace = Utils.getStackTraceAsString(e)
            val migrationEvent =
                Analytics.trackChainEvent(
                    EVENT_NAME,
                    hashMapOf("mobile" to (registeredMobileNumber ?: "null")),
                    true
                )
            migrationEvent.onFailure(
                CustomError(
                    EVENT_NAME + "_failure",
                    "Exception: ${e.message}"
                ),
                hashMapOf("stacktrace" to stacktrace, "mobile" to (registeredMobileNumber ?: "null")),
                true
            )
            // Link-new-account flows still get fresh registration, while other callers are told to
            // call linkNewUpiAccount.
            if (isLinkNewAccountFlow)
                doFreshRegistration(viewDelegate, callback)
            else callback.onFailure(
                CustomError(
                    "MIGRATION_ERROR",
                    "Fresh onboarding is needed due to runtime exception. Please call linkNewUpiAccount for onboarding.",
                    true
                )
            )
        }
    }
}
