/*
 * Immutable bundle of string inputs for a credentials request; only controls and configuration may
 * be null.
 */
package com.razorpay.upi.core.sdk.fundSource.model

data class GetCredentialsRequest(
        val keyCode: String,
        val xmlPayload: String,
        val controls: String?,
        val configuration: String?,
        val salt: String,
        val trust: String,
        val payInfo: String,
        val languagePref: String)
