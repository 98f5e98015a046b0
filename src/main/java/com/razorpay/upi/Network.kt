/*
 * Network describes the device's current data connection for serialization. getNetworkRequest
 * condenses the active connection into a short string. networkInfo builds a Network object whose
 * flags show which transport is active, plus the carrier name and cellular network type. Both
 * helpers ask BaseUtils for the data network type and map it through NetworkType.
 */
package com.razorpay.upi

import android.content.Context
import com.google.gson.annotations.SerializedName

data class Network(
    @SerializedName("carrier")
    val carrier: String,
    @SerializedName("wifi")
    val wifi: Boolean,
    @SerializedName("bluetooth")
    val bluetooth: Boolean,
    @SerializedName("cellular_network_type")
    val cellularNetworkType: String,
    @SerializedName("cellular")
    val cellular: Boolean
) {

    companion object {
        /**
         * Returns "wifi", or "cellular:" followed by the cellular type string (for example
         * "cellular:LTE" when that type reads "LTE"), and "" for every other NetworkType,
         * including BLUETOOTH.
         */
        fun getNetworkRequest(context: Context): String {
            val cellularNetworkType = BaseUtils.getCellularNetworkType(context)
            val dataNetworkType = BaseUtils.getDataNetworkType(context)
            val networkRequest: String = when (dataNetworkType) {
                NetworkType.WIFI -> {
                    "wifi"
                }
                NetworkType.CELLULAR -> {
                    "cellular:$cellularNetworkType"
                }
                else -> {
                    BaseUtils.getDataNetworkType(context)
                    ""
                }
            }
            return networkRequest
        }

        /**
         * At most one of wifi, cellular and bluetooth becomes true, and all three stay false for
         * other types. The carrier and cellularNetworkType are filled in whatever transport is
         * active.
         */
        fun networkInfo(context: Context): Network {
            val cellularNetworkType = BaseUtils.getCellularNetworkType(context)
            val carrier: String = BaseUtils.getCellularNetworkProviderName(context)

            var cellular = false
            var wifi = false
            var bluetooth = false

            val dataNetworkType = BaseUtils.getDataNetworkType(context)

            when (dataNetworkType) {
                NetworkType.WIFI -> {
                    wifi = true
                }
                NetworkType.CELLULAR -> {
                    cellular = true
                }
                NetworkType.BLUETOOTH -> {
                    bluetooth = true
                }
                else -> {}
            }

            // Positional arguments follow the constructor order: carrier, wifi, bluetooth,
            // cellularNetworkType, cellular.
            return Network(
                carrier,
                wifi,
                bluetooth,
                cellularNetworkType,
                cellular
            )
        }
    }
}
