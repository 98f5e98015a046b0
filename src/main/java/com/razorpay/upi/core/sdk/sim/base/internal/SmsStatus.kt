/*
 * Mutable record of an SMS's sent and delivered flags and any error.
 */
package com.razorpay.upi.core.sdk.sim.base.internal

import com.razorpay.upi.core.sdk.network.base.CustomError

data class SmsStatus(
    var isSent: Boolean = false,
    var isDelivered: Boolean = false,
    var error: CustomError? = null
)
