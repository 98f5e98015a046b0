/*
 * Lists the device's SIMs after capability and permission checks, and sends one SMS through a
 * chosen SIM while waiting for the platform's sent and delivery reports. sendSMS builds two
 * PendingIntents with package-scoped actions, registers a BroadcastReceiver for each, sends the
 * text, then suspends on one CompletableDeferred per report with a timeout from Config. The
 * receivers are stored in two fields that each registration overwrites, so sendSMS copies them
 * into locals at once and unregisters those copies in its finally block. Each receiver also
 * unregisters itself when it fires, which is why unregistering tolerates a receiver that is
 * already gone.
 */
package com.razorpay.upi.core.sdk.sim.base

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.SmsManager

import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.sim.base.internal.SmsStatus
import com.razorpay.upi.core.sdk.sim.model.SIM
import com.razorpay.upi.core.sdk.sim.helper.SIM as SIMHelper

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

internal class SIMManager(private val viewDelegate: Activity) {

    companion object {
        /**
         * Action strings for the two report broadcasts; the same strings are used in the
         * PendingIntents and the IntentFilters, so they must stay in step.
         */
        private const val DEVICE_VERIFICATION_SMS_SENT_TO_VMN =
            "com.razorpay.core.sim.device_verification_sms_sent_to_VMN"
        private const val DEVICE_VERIFICATION_SMS_DELIVERED_TO_VMN =
            "com.razorpay.core.sim.device_verification_sms_delivered_to_VMN"
    }

    /**
     * These hold the latest registered receivers; a second registration replaces the reference
     * without unregistering the first.
     */
    private var registeredSentReceiver: BroadcastReceiver? = null
    private var registeredDeliveredReceiver: BroadcastReceiver? = null

    /**
     * Called twice for a receiver that fired (from onReceive and from the finally in sendSMS), so
     * the IllegalArgumentException from unregistering a receiver that is not registered is
     * swallowed.
     */
    private fun unregisterIfRegistered(receiver: BroadcastReceiver?) {
        if (receiver == null) return
        try {
            viewDelegate.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // Already unregistered.
        }
    }

    private fun getSMSManager(sim: SIM): SmsManager {

        // From API 31 the SmsManager comes from the system service and is narrowed to the
        // subscription; older releases use the static per-subscription factory.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            viewDelegate
                .getSystemService(SmsManager::class.java)
                .createForSubscriptionId(sim.id.toInt())
        } else {
            SmsManager.getSmsManagerForSubscriptionId(sim.id.toInt())
        }
    }

    /**
     * Both PendingIntents use request code 0; they stay distinct because their Intent actions
     * differ.
     */
    private fun getSmsDeliveredIntent(): PendingIntent {
        val intent = Intent(DEVICE_VERIFICATION_SMS_DELIVERED_TO_VMN)
            .setPackage(viewDelegate.packageName)
        return PendingIntent.getBroadcast(
            viewDelegate,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getSmsSentIntent(): PendingIntent {
        val intent = Intent(DEVICE_VERIFICATION_SMS_SENT_TO_VMN)
            .setPackage(viewDelegate.packageName)
        return PendingIntent.getBroadcast(
            viewDelegate,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Completes deliveredStatus with (sent, delivered) for RESULT_OK, or with (sent, not
     * delivered, SEND_SMS_FAILED) for RESULT_CANCELED; any other result code leaves it open, so
     * sendSMS ends at its delivery timeout.
     */
    private fun registerDeliveryBroadcastReceiver(deliveredStatus: CompletableDeferred<SmsStatus>) {
        val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Detaches itself on the first report; the later unregister in sendSMS then hits
                // the swallowed exception.
                unregisterIfRegistered(this)
                when (resultCode) {
                    Activity.RESULT_OK -> deliveredStatus.complete(SmsStatus(true, true))
                    Activity.RESULT_CANCELED -> deliveredStatus.complete(
                        SmsStatus(
                            true,
                            false,
                            CustomError("SEND_SMS_FAILED", "SMS verification has failed. Please try again.")
                        )
                    )
                }
            }
        }
        registeredDeliveredReceiver = broadcastReceiver
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app on API 33 and
        // later; earlier releases have no flag argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            viewDelegate.registerReceiver(
                broadcastReceiver,
                IntentFilter(DEVICE_VERIFICATION_SMS_DELIVERED_TO_VMN),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            viewDelegate.registerReceiver(
                broadcastReceiver,
                IntentFilter(DEVICE_VERIFICATION_SMS_DELIVERED_TO_VMN)
            )
        }
    }

    /**
     * Writes into the shared smsStatus rather than a new object, and always completes sentStatus
     * whatever the result code. For example, RESULT_ERROR_NO_SERVICE leaves isSent untouched and
     * sets error to MOBILE_NETWORK_REQUIRED; an unlisted code changes nothing before completing.
     */
    private fun registerSentBroadcastReceiver(sentStatus: CompletableDeferred<SmsStatus>, smsStatus: SmsStatus) {
        val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                unregisterIfRegistered(this)
                when (resultCode) {
                    Activity.RESULT_OK -> smsStatus.isSent = true
                    SmsManager.RESULT_ERROR_GENERIC_FAILURE -> {
                        smsStatus.error =
                            CustomError("UNKNOWN_ERROR", "Something went wrong. Please try again.")
                    }
                    SmsManager.RESULT_ERROR_NO_SERVICE -> {
                        smsStatus.error =
                            CustomError(
                                "MOBILE_NETWORK_REQUIRED",
                                "UPI onboarding requires a mobile network. Turn on your mobile data and try again."
                            )
                    }
                    SmsManager.RESULT_ERROR_NULL_PDU -> {
                        smsStatus.error =
                            CustomError("SEND_SMS_FAILED", "SMS verification has failed. Please try again.")
                    }
                    SmsManager.RESULT_ERROR_RADIO_OFF -> {
                        smsStatus.error =
                            CustomError("SEND_SMS_FAILED", "SMS verification has failed. Please try again.")
                    }
                }
                sentStatus.complete(smsStatus)
            }
        }
        registeredSentReceiver = broadcastReceiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            viewDelegate.registerReceiver(
                broadcastReceiver,
                IntentFilter(DEVICE_VERIFICATION_SMS_SENT_TO_VMN),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            viewDelegate.registerReceiver(
                broadcastReceiver,
                IntentFilter(DEVICE_VERIFICATION_SMS_SENT_TO_VMN)
            )
        }
    }

    /**
     * Device support is checked before permissions, so a device without calling support reports
     * DEVICE_NOT_SUPPORTED even when permissions are also missing; the SIMs are read only when
     * both checks pass.
     */
    fun getSimDetails(): Response<List<SIM>> {
        if (!SIMHelper.deviceHasCallingFeature(viewDelegate))
            return Response(
                error = CustomError(
                    code = "DEVICE_NOT_SUPPORTED",
                    description = "This device is currently not supported. Please try with another device."
                )
            )
        if (SIMHelper.hasNotGrantedPermissionForAccessingSIM(viewDelegate)) {
            return Response(
                error = CustomError(
                    code = "PERMISSION_ERROR",
                    description = "We need the required permissions to proceed further. Enable them from your settings and try again."
                )
            )
        }
        val sims = SIMHelper.getSIMsFromDevice(viewDelegate)
        return Response(data = sims)
    }

    suspend fun sendSMS(
        sim: SIM,
        destinationNumber: String,
        content: String
    ): SmsStatus {

        // One deferred per report; the receivers complete them and sendSMS awaits them in order.
        val sentDeferred = CompletableDeferred<SmsStatus>()
        val deliveredDeferred = CompletableDeferred<SmsStatus>()

        // Passed to the sent receiver, which mutates it; sendSMS gets the same object back from
        // sentDeferred.
        val status = SmsStatus()

        // Intents and receivers are set up before sendTextMessage so a quick report is not missed.
        val smsSentIntent = getSmsSentIntent()
        registerSentBroadcastReceiver(sentDeferred, status)
        // Copied right after registering, since the field may be replaced by a later registration
        // before the finally runs.
        val sentReceiver = registeredSentReceiver

        val smsDeliveredIntent = getSmsDeliveredIntent()
        registerDeliveryBroadcastReceiver(deliveredDeferred)
        val deliveredReceiver = registeredDeliveredReceiver

        try {
            getSMSManager(sim).sendTextMessage(
                destinationNumber,
                null,
                content,
                smsSentIntent,
                smsDeliveredIntent
            )

            // Wait for the sent report first; only a sent SMS waits for its delivery report
            val smsSentStatus = withTimeoutOrNull(Config.REGISTER_SMS_SENT_TIMEOUT_MS) {
                // No sent report within REGISTER_SMS_SENT_TIMEOUT_MS yields (not sent, not
                // delivered, SEND_SMS_FAILED).
                sentDeferred.await()
            } ?: SmsStatus(
                false,
                false,
                CustomError("SEND_SMS_FAILED", "SMS verification has failed. Please try again.")
            )
            // A failed or timed-out send returns at once and skips the delivery wait.
            if (!smsSentStatus.isSent) {
                return smsSentStatus
            }
            // Sent but no delivery report within REGISTER_SMS_DELIVERED_TIMEOUT_MS yields (sent,
            // not delivered, DELIVER_SMS_FAILED); otherwise the delivered receiver's status is
            // returned.
            return withTimeoutOrNull(Config.REGISTER_SMS_DELIVERED_TIMEOUT_MS) {
                deliveredDeferred.await()
            } ?: SmsStatus(
                true,
                false,
                CustomError("DELIVER_SMS_FAILED", "SMS verification has failed. Please try again.")
            )
        } finally {
            // Runs on every exit (a return, a timeout fallback, cancellation or an exception from
            // sendTextMessage), so neither receiver stays registered with the activity.
            unregisterIfRegistered(sentReceiver)
            unregisterIfRegistered(deliveredReceiver)
        }
    }
}
