/*
 * Pairs a session token with its session identifier as one immutable value.
 */
package com.razorpay.upi.core.sdk.identity.model

data class SessionData(val sessionToken: String, val sessionId: String)
