/*
 * Collects helpers for the migration flow: fingerprint generation into the shared InitData and
 * Device state, stack-trace text, reflective calls into BaseUtils and UPIAccountsCacheManager, and
 * broadcasts to other components. The helpers handle failure differently.
 * generateDeviceFingerprint returns a CustomError. getTurboLumberjackDeviceId lets reflection
 * errors reach the caller. has3PLinkedBankAccounts turns any failure into false.
 */
package com.razorpay.upi.twoParty.sdk.oliveMigration.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.razorpay.upi.BaseUtils
import com.razorpay.upi.UPIAccountsCacheManager
import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.device.base.Device
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.sim.model.SIM
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.InvocationTargetException

object Utils {

    /**
     * InitData must be filled beforehand; null is returned both on success and when an existing
     * fingerprint is kept because isForced is false.
     */
    fun generateDeviceFingerprint(sim: SIM, encryptionKey: String, isForced: Boolean = false): CustomError? {
        try {
            // Generate the fingerprint when forced or when none has been generated yet.
            if (isForced || InitData.deviceFingerprint.isEmpty()) {
                // The timestamp is stored first so the value passed into generateFingerprint is
                // the same one kept in InitData.
                InitData.fingerprintGenerationTimeStamp = System.currentTimeMillis().toString()
                Device.updateDeviceData(
                    deviceFingerprint = Device.generateFingerprint(
                        ssid = InitData.metadata.registerDeviceDetails.ssid,
                        mobile = sim.mobile,
                        appId = InitData.appId,
                        uuid = InitData.metadata.registerDeviceDetails.uuid,
                        customerRef = InitData.customerReference,
                        publicKey = encryptionKey,
                        timeStamp = InitData.fingerprintGenerationTimeStamp
                    )
                )
            }
        } catch (e: Exception) {
            // Errors from generation or from the device update are returned as a value, not
            // thrown.
            return CustomError(e)
        }
        return null
    }

    fun getStackTraceAsString(exception: Throwable): String = StringWriter()
        .also { exception.printStackTrace(PrintWriter(it)) }
        .toString()

    @Throws(
        IllegalAccessException::class,
        NoSuchFieldException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * The invoke result is cast to String, so any other return type raises ClassCastException.
     */
    fun getTurboLumberjackDeviceId(context: Context): String {
        // BaseUtils.getDeviceId is called reflectively on the object instance
        val baseUtilsInstance = BaseUtils::class.java.getField("INSTANCE").get(null)
        return BaseUtils::class.java.getDeclaredMethod("getDeviceId", Context::class.java)
            .invoke(baseUtilsInstance, context) as String
    }

    /**
     * The context is typed Any; a value that is not a Context makes invoke throw, which ends in
     * false.
     */
    fun has3PLinkedBankAccounts(activity: Any): Boolean {
        return try {
            // The companion is read from its static field after making it accessible, then
            // getInstance is looked up on the companion's runtime class.
            val companionField = UPIAccountsCacheManager::class.java.getDeclaredField("Companion")
                .apply { isAccessible = true }
            val companionInstance = companionField.get(null)
            val getInstanceMethod = companionInstance.javaClass
                .getMethod("getInstance", Context::class.java)
            val upiAccountsCacheInstance = getInstanceMethod.invoke(companionInstance, activity)
            val cachedLinkedAccountsMethod = UPIAccountsCacheManager::class.java
                .getMethod("getCacheLinkedAccounts")
            // A null or non-List result counts as empty.
            !((cachedLinkedAccountsMethod.invoke(upiAccountsCacheInstance) as? List<*>)
                ?: emptyList<Any>()).isEmpty()
        } catch (e: Exception) {
            false
        }
    }

    fun reInvokeLinkNewAccountFunction(activity: Activity) {
        // Only the action string is sent; whatever receivers are registered for that action handle
        // it.
        activity.sendBroadcast(Intent("com.razorpay.upi.action-turbo-migration-ui-trigger"))
    }

    fun returnEmptyListToCaller(viewDelegate: Activity) {
        viewDelegate.sendBroadcast(Intent("com.razorpay.upi.action-return-empty-list"))
    }
}
