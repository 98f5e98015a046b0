/*
 * Reads connectivity, network transport, cellular generation, operator name, Android id and locale
 * from Android system services. Each method takes what it needs from the Context it is given and
 * keeps no state, so the calls can be made in any order. When a service, network or permission is
 * missing, a method returns a fallback ("unknown", "", NetworkType.UNKNOWN or false) instead of
 * throwing.
 */
package com.razorpay.upi

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.telephony.TelephonyManager
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Locale

/** Device and network facts that the SDK sends with its requests and analytics. */
object BaseUtils {

    fun getSystemService(context: Context, name: String): Any? = context.getSystemService(name)

    fun isConnected(context: Context): Boolean {
        // The safe cast returns false when the connectivity service is absent instead of crashing.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // With no active network the capabilities come back null, and that also counts as not
        // connected.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        // This checks only that the network declares internet access, not that the access has been
        // validated.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** The transport of the active network. */
    fun getDataNetworkType(context: Context): NetworkType {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NetworkType.UNKNOWN
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return NetworkType.UNKNOWN
        // Wi-Fi is checked first, so a network that reports both Wi-Fi and cellular transports is
        // classed as WIFI.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> NetworkType.BLUETOOTH
            else -> NetworkType.UNKNOWN
        }
    }

    /** "2G", "3G", "4G", "5G" or "unknown", from the phone's data network type. */
    @SuppressLint("MissingPermission")
    fun getCellularNetworkType(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return "unknown"
        // Reading dataNetworkType needs the phone-state permission, and without it the call throws
        // SecurityException, which is mapped to "unknown".
        val type = try {
            telephony.dataNetworkType
        } catch (e: SecurityException) {
            return "unknown"
        }
        return when (type) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
            // IWLAN is grouped with LTE as "4G".
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
            // NETWORK_TYPE_UNKNOWN and any type not listed here fall through to "unknown".
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            else -> "unknown"
        }
    }

    fun getCellularNetworkProviderName(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return ""
        // The name can be empty when there is no SIM or no registered network, for example.
        return telephony.networkOperatorName ?: ""
    }

    /** The Android id of this device and user. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        // On Android 8 and later this id is scoped to the app's signing key, the user and the
        // device.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * The format is language_COUNTRY, for example "en_IN".
     */
    fun getLocale(): String = Locale.getDefault().toString()

    /** A random string, e.g. for an encryption IV. */
    fun getRandomString(): String = BigInteger(130, SecureRandom()).toString(32)
}
