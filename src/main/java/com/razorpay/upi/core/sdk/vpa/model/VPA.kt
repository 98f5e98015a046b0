/*
 * Describes one VPA: its address, its status, and its verified and primary flags.
 */
package com.razorpay.upi.core.sdk.vpa.model

data class VPA(

    val address: String,

    val status: VPAStatus,

    val verified: Boolean,

    val primary: Boolean,
)
