/*
 * Holds a UPI account's mutable rank, used flag and primary flag.
 */
package com.razorpay.upi.turbo_view

data class UPIAccountMetaData(
    var rank: Int,
    var isUsed: Boolean,
    var isPrimary: Boolean
)
