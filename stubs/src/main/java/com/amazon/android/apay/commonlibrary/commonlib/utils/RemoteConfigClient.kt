// Stand-in for RemoteConfigClient of the Amazon Pay common library: the merchant's remote app
// configuration, kept by the AWS remote configuration service. That service is not reachable from
// the JVM host, so a sync answers as the connector does when it can't reach it: onFailure.
package com.amazon.android.apay.commonlibrary.commonlib.utils

import android.content.Context
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback
import java.io.IOException

class RemoteConfigClient private constructor(private val merchantId: String) {

    fun sync(callback: ConfigurationSyncCallback) {
        callback.onFailure(IOException("Remote configuration for $merchantId can't be reached"))
    }

    companion object {
        /** With no merchant id given, the app's package name stands for the merchant, as the launcher does. */
        @JvmStatic
        fun getMerchantId(context: Context): String = context.packageName

        @JvmStatic
        fun createClient(context: Context, merchantId: String): RemoteConfigClient = RemoteConfigClient(merchantId)
    }
}
