/*
 * Wraps the io.sentry SDK for this library: init sets up the client with a hashed user and device
 * tags, captureException reports errors, and tryCatch runs a block inside a transaction and turns
 * any Exception into a report plus a callback failure. Setup happens only when
 * Config.MONITOR_SENTRY_STANDALONE is set; the other calls go straight to io.sentry.Sentry either
 * way.
 */
package com.razorpay.upi.core.sdk.sentry.base

import android.app.Activity
import android.os.Build

import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.crypto.helper.CryptoLib
import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError

import io.sentry.ISpan
import io.sentry.ITransaction
import io.sentry.protocol.User

object Sentry {
    /**
     * Milliseconds that tryCatch blocks the calling thread before finishing a successful
     * transaction.
     */
    const val delayInPushingEvent = 500L
    fun captureException(throwable: Throwable, breadCrumb: String? = null) {
        breadCrumb?.let { io.sentry.Sentry.addBreadcrumb(breadCrumb) }
        io.sentry.Sentry.captureException(throwable)
    }

    /**
     * Names become "twoParty.<eventName>" under operation "twoParty_sdk"; for example, GetBalance
     * gives "twoParty.GetBalance".
     */
    fun startTransaction(eventName: String): ITransaction {
        return io.sentry.Sentry.startTransaction("twoParty.$eventName", "twoParty_sdk")
    }

    fun init(viewDelegate: Activity) {
        if (Config.MONITOR_SENTRY_STANDALONE) {
            io.sentry.Sentry.init { options ->
                options.setDsn(Config.MONITOR_SENTRY_DSN)
                options.setEnvironment(Config.MONITOR_SENTRY_ENVIRONMENT)
                options.setTracesSampleRate(0.0)
            }
            val cryptoLib = CryptoLib()
            val hashedMobileNumber =
                cryptoLib.hashString(InitData.customerReference ?: "NA", "SHA-256")
            io.sentry.Sentry.configureScope { scope ->
                val user = User()
                user.id = hashedMobileNumber
                scope.setUser(user)
            }
            io.sentry.Sentry.setTag("appId", viewDelegate.packageName)
            io.sentry.Sentry.setTag("rzpSdkVersion", "1.0")
            io.sentry.Sentry.setTag("androidVersion", Build.VERSION.SDK_INT.toString())
            io.sentry.Sentry.setTag("manufacturer", Build.MANUFACTURER)
            io.sentry.Sentry.setTag("model", Build.MODEL)
            io.sentry.Sentry.setTag("brand", Build.BRAND)
            io.sentry.Sentry.setTag("npciSDKVersion", "1.8")
            io.sentry.Sentry.setTag("mobileNumber", hashedMobileNumber)
        }
    }

    /**
     * The block's return value is dropped and the callback is called only on failure; Throwables
     * that are not Exception pass through uncaught.
     */
    fun <T, K> (() -> T).tryCatch(
        transactionName: String,
        callback: Callback<K>? = null
    ) {
        // Stays null if startTransaction throws, so the catch finishes only a transaction that
        // exists.
        var transaction: ISpan? = null
        try {
            transaction = startTransaction(transactionName)
            this.invoke()
            // Give the transaction time to be pushed before finishing it
            Thread.sleep(delayInPushingEvent)
            transaction.finish()
        } catch (e: Exception) {
            transaction?.finish()
            captureException(e)
            callback?.onFailure(CustomError(e))
        }
    }

    /** The same as task.tryCatch(action, callback), for callers that pass the task. */
    fun <T, K> tryCatch(task: () -> T, action: String, callback: Callback<K>? = null) {
        task.tryCatch(action, callback)
    }
}
