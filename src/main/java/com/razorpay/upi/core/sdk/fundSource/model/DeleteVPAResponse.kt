/*
 * Holds fund sources and a deletedAt string for a VPA delete, both nullable.
 */
package com.razorpay.upi.core.sdk.fundSource.model

data class DeleteVPAResponse(
    val fundSources: List<FundSource>? = null,
    val deletedAt: String? = ""
)
