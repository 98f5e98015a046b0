/*
 * Enumerates five UPI action constants, one being a no-op.
 */
package com.razorpay.upi

internal enum class UpiAction {
    /**
     * No operation
     */
    none,

    initiateGetToken,

    initiateVerification,

    initiateRetrieve,

    initiateCheckAvailability
}
