/*
 * Takes a snapshot of network state for the analytics context. getNetworkInfo calls three
 * independent helpers: one for the carrier name, one for the cellular type string and one for the
 * active data transport. It then turns the transport into three flags, and at most one of them can
 * be true. Without the network-state permission, the transport is UNKNOWN and all three flags are
 * false.
 */
package com.razorpay.upi.core.sdk.analytics.helper

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.razorpay.upi.obfuscated.PermissionChecker

internal object NetworkContext {

    enum class DataNetworkType {
        WIFI, CELLULAR, BLUETOOTH, UNKNOWN
    }

    private fun getCellularNetworkProviderName(context: Context): String {
        val telephonyManager = context.applicationContext
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        var carrierName = "Unknown"
        telephonyManager?.let {
            carrierName =  telephonyManager.networkOperatorName
        }

        return carrierName
    }

    @SuppressLint("MissingPermission")
    private fun getCellularNetworkType(context: Context): String {
        // Any exception, including the one from the non-null assertion when the service is
        // missing, is swallowed, and the method falls through to the same return value.
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val networkType = telephonyManager!!.networkType
            // The results of these checks are not used; the type is always reported as not available
            is2GNetwork(networkType)
            is3GNetwork(networkType)
            is4GNetwork(networkType)
        } catch (ulbe: java.lang.Exception) {
        }
        return "Not Available"
    }

    /**
     * Checks Wi-Fi first, then Bluetooth, then mobile, and returns the first one that is
     * connected; if Wi-Fi and mobile are both connected, the result is WIFI.
     */
    private fun getDataNetworkType(context: Context): DataNetworkType {

        // If permission is not granted then return UNKNOWN
        if (!PermissionChecker.hasNetworkStatePermission(context)) {
            return DataNetworkType.UNKNOWN
        }

        val conMan = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        //wifi
        conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).let {
            // getNetworkInfo can return null for a transport the device lacks, and the null check
            // treats that as not connected.
            if (it?.isConnected == true) {
                return DataNetworkType.WIFI
            }
        }

        //BT
        conMan.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH).let {
            if (it?.isConnected == true) {
                return DataNetworkType.BLUETOOTH
            }
        }

        //mobile
        conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).let {
            if (it?.isConnected == true) {
                return DataNetworkType.CELLULAR
            }
        }

        return DataNetworkType.UNKNOWN
    }

    /**
     * The three code lists share no values, so any code matches at most one of these checks.
     */
    private fun is2GNetwork(networkType: Int): Boolean {
        return listOf(1, 2, 4, 7, 11).contains(networkType)
    }

    private fun is3GNetwork(networkType: Int): Boolean {
        return listOf(3, 5, 6, 8, 9, 10, 12, 14, 15).contains(networkType)
    }

    private fun is4GNetwork(networkType: Int): Boolean {
        return listOf(13).contains(networkType)
    }

    fun getNetworkInfo(context: Context):com.razorpay.upi.core.sdk.analytics.respository.internal.NetworkContext {
        val cellularNetworkType = getCellularNetworkType(context)
        val cellularNetworkProviderName = getCellularNetworkProviderName(context)

        val dataNetworkType = getDataNetworkType(context)
       // A connected Wi-Fi network, for example, yields the carrier name, true, false, the
       // cellular type string and false.
       return com.razorpay.upi.core.sdk.analytics.respository.internal.NetworkContext(
            cellularNetworkProviderName ,
            (dataNetworkType == DataNetworkType.WIFI),
            (dataNetworkType == DataNetworkType.BLUETOOTH),
            cellularNetworkType,
            (dataNetworkType == DataNetworkType.CELLULAR),
        )
    }
}
