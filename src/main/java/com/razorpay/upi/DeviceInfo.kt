/*
 * Immutable holder of device and session details, all four held as strings.
 */
package com.razorpay.upi

class DeviceInfo(
    val osVersion: String,
    val networkType: String,
    val sdkSessionID: String,
    val handle: String
)
