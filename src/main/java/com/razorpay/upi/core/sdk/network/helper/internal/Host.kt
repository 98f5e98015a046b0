/*
 * Holds one host path together with its list of hashed key strings.
 */
package com.razorpay.upi.core.sdk.network.helper.internal

internal data class Host(
    val path: String,
    val hashedKeys: List<String>
)
