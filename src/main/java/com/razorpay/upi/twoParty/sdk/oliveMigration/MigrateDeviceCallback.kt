/*
 * Handles the server's answer to a device-migration request started by MigrationEvalutor.execute.
 * Both outcomes rebuild the SIM with a zero-padded id and the registered mobile number, then store
 * a device id through updateDeviceId. Success hands off to onMigrationApiSuccess, which decides
 * from the server's verification what happens next. Failure logs the error on the migration chain
 * event, then either restarts fresh registration or returns an empty list to the caller.
 */
package com.razorpay.upi.twoParty.sdk.oliveMigration

import android.app.Activity
import com.google.gson.Gson
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.sim.model.SIM
import com.razorpay.upi.twoParty.sdk.oliveMigration.helpers.Utils
import com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal.MigrationApiResponse

class MigrateDeviceCallback(
    private var updatedSim: SIM,
    private val sim: SIM,
    private val activity: Activity,
    private val deviceId: String,
    private val encryptionKey: String,
    private val commonLibToken: String?,
    private val migrationEvent: ChainEvent,
    private val isLinkNewAccountFlow: Boolean,
    private val callback: Callback<Empty>,
) : Callback<MigrationApiResponse> {
    override fun onFailure(error: CustomError) {
        // On failure the old device id is stored with its hyphens removed, so "ab-12-cd" becomes
        // "ab12cd".
        updatedSim = SIM(sim.id.padStart(4, '0'), MigrationEvalutor.registeredMobileNumber!!, sim.slot, sim.provider)
        MigrationEvalutor.updateDeviceId(
            activity,
            deviceId.replace("-", ""),
            updatedSim,
            encryptionKey
        )
        migrationEvent.onFailure(
            CustomError(
                MigrationEvalutor.EVENT_NAME + "_failure",
                Gson().toJson(error)
            ),
            hashMapOf("mobile" to MigrationEvalutor.registeredMobileNumber!!), true
        )
        // Only the link-new-account flow falls back to fresh registration; otherwise the empty
        // list goes out through Utils and callback is not invoked here.
        if (isLinkNewAccountFlow) MigrationEvalutor.doFreshRegistration(activity, callback)
        else Utils.returnEmptyListToCaller(activity)
    }

    override fun onSuccess(result: MigrationApiResponse) {
        updatedSim = SIM(sim.id.padStart(4, '0'), MigrationEvalutor.registeredMobileNumber!!, sim.slot, sim.provider)
        // On success the old device id is stored unchanged; onMigrationApiSuccess writes it again
        // only if the server verified the device.
        MigrationEvalutor.updateDeviceId(activity, deviceId, updatedSim, encryptionKey)
        MigrationEvalutor.onMigrationApiSuccess(
            result, deviceId, commonLibToken, activity, migrationEvent, isLinkNewAccountFlow,
            callback
        )
    }
}
