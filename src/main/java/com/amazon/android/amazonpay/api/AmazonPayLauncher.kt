/*
 * Public entry point that records a merchant id once, then hands each request to a role
 * implementation whose class name comes from a string resource and is created by reflection. Every
 * build or fetch call first runs updateMerchantId, so the first non-empty id wins and later ones
 * are ignored. Connection setup for remote config and the bound service runs on a shared
 * two-thread pool. A JVM shutdown hook stops that pool.
 */
package com.amazon.android.amazonpay.api

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.amazon.android.apay.commonlibrary.commonlib.manager.AppConfigManager
import com.amazon.android.apay.commonlibrary.commonlib.manager.BoundServiceManager
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKAuthRole
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKBrowsingRole
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKPaymentMetadataRole
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AmazonPayLauncher {

    /**
     * Two threads run connection setup off the caller's thread; further submissions queue until a
     * thread is free.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)
    /**
     * Empty until the first non-empty id passes through updateMerchantId and never changed after
     * that. createConfigConnection reads it from a pool thread.
     */
    private var merchantId: String = ""

    init {
        // Registered once, when the object is first used, so the pool stops taking new tasks at
        // JVM shutdown.
        Runtime.getRuntime().addShutdownHook(Thread(Runnable { shutdownExecutor() }))
    }

    private fun shutdownExecutor() {
        executor.shutdown()
    }

    /**
     * Builds the authorization intent using the provided AmazonPayAuthorizationRequest.
     *
     * @param amazonPayAuthorizationRequest The authorization request
     * @param activity                      The instance of the activity executing the request
     * @return The intent used to launch the authorization prompt
     */
    @JvmStatic
    @Throws(AmazonPayError::class, ClassNotFoundException::class, IllegalAccessException::class,
            InstantiationException::class)
    fun buildAuthorizationIntent(
            amazonPayAuthorizationRequest: AmazonPayAuthorizationRequest,
            activity: Activity): Intent {
        // A blank clientId falls back to the package name, e.g. "" becomes the app's package name,
        // so this path records a non-empty id.
        updateMerchantId(resolveMerchantId(amazonPayAuthorizationRequest.clientId, activity), activity)
        // The resource must name a class with a no-arg constructor that implements SDKAuthRole.
        // Otherwise reflection errors or a ClassCastException reach the caller, and a missing
        // resource throws AmazonPayError.
        val authRoleInstance = Class.forName(
                getResourceString("ApaySDKAuthRole", activity, "auth")).newInstance()
        return (authRoleInstance as SDKAuthRole).getAuthorizationIntent(amazonPayAuthorizationRequest, activity)
    }

    private fun resolvePackageName(context: Context): String {
        return context.packageName ?: "UNKNOWN"
    }

    private fun resolveMerchantId(clientId: String, context: Context)
            : String {
        // isBlank treats whitespace-only ids as missing, e.g. "  " resolves to the package name.
        return if (!clientId.isBlank()) clientId else resolvePackageName(context)
    }

    private fun resolveTransactionMerchantId(data: AmazonPayTransactionRequest, context: Context)
            : String {
        // A missing data map or missing MERCHANT_ID key falls back to the package name; any other
        // value is converted with toString.
        val merchId = data.data?.get("MERCHANT_ID") ?: resolvePackageName(context)
        return merchId.toString()
    }

    @JvmStatic
    @Throws(AmazonPayError::class)
    fun fetchPaymentMetadata2(amazonPayTransactionMetadataRequest: AmazonPayTransactionMetadataRequest,
                                activity: Activity): String {
        // Unlike the other entry points, there is no package-name fallback here: a missing
        // MERCHANT_ID becomes "", which updateMerchantId ignores.
        val merchantId = amazonPayTransactionMetadataRequest.data?.get("MERCHANT_ID")?.toString()
        updateMerchantId(merchantId ?: "", activity)
        // The returned Future is dropped, and the metadata fetch below runs without waiting for
        // the connection.
        executor.submit { createConfigConnection(activity) }
        return (Class.forName(getResourceString("ApaySDKPaymentMetadataRole",
                activity,
                "common")).newInstance() as
                SDKPaymentMetadataRole).fetchPaymentMetadata(amazonPayTransactionMetadataRequest, activity)
    }

    private fun createConfigConnection(activity: Activity) {
        // Reads the field, not a parameter, so it gets whatever id is recorded when the task runs,
        // which may still be empty.
        AppConfigManager().createArcusConnection(activity.applicationContext,
                merchantId)
    }

    // Role implementations are named by string resources that the dependency libraries provide.
    private fun getResourceString(roleName: String, context: Context, dependencyName: String)
            : String {
        // getIdentifier returns 0 when the app package has no such string, meaning the library
        // that supplies it is not packaged.
        val resourceId = context.resources.getIdentifier(roleName, "string", context.packageName)
        if (resourceId == 0) {
            throw AmazonPayError("SDK_ERROR",
                    "Apay SDK dependency -$dependencyName lib not found")
        }
        return context.getString(resourceId)
    }

    @JvmStatic
    @Throws(AmazonPayError::class, ClassNotFoundException::class, IllegalAccessException::class,
            InstantiationException::class)
    fun createBrowsingPayload(amazonPayTransactionRequest: AmazonPayTransactionRequest, activity: Activity):
            Map<String, Any> {
        updateMerchantId(resolveTransactionMerchantId(amazonPayTransactionRequest, activity), activity)
        // Same lookup as the other entry points: the resource names an SDKBrowsingRole class,
        // which builds the payload map.
        return (Class.forName(getResourceString("ApaySDKBrowsingRole",
                activity, "common")).newInstance() as
                SDKBrowsingRole).getBrowsingIntent(amazonPayTransactionRequest, activity)
    }

    @JvmStatic
    fun initInstrumentation(merchantId: String?, context: Context) {
        // Only instrumentation gets this id. The merchantId field stays untouched, so a later
        // entry-point call can still record one.
        InstrumentUtil.init(context,
                if (!(merchantId.isNullOrBlank())) merchantId else resolvePackageName(context))
        executor.submit { createBoundServiceConnection2(context) }
    }

    private fun createBoundServiceConnection2(context: Context) {
        BoundServiceManager().createBoundServiceConnection(context)
    }

    private fun updateMerchantId(merchantId: String?, context: Context) {
        // Only the first non-empty id is kept: "A" then "B" leaves "A", and initWithReset runs
        // once. Whitespace-only ids pass this check.
        if (this.merchantId.isBlank() &&
                (!merchantId.isNullOrEmpty())) {
            InstrumentUtil.initWithReset(context, merchantId)
            this.merchantId = merchantId
        }
    }
}
