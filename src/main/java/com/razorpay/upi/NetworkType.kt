/*
 * Kinds of network connection, each with a lowercase name in networkTypeName.
 */
package com.razorpay.upi

enum class NetworkType(val networkTypeName: String) {
    WIFI("wifi"),
    CELLULAR("cellular"),
    BLUETOOTH("bluetooth"),
    UNKNOWN("unknown")
}
