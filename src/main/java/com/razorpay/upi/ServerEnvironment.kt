package com.razorpay.upi

// Only the production URL is kept; debugUrl is accepted but not stored.
class ServerEnvironment(name: String, debugUrl: String, prodUrl: String) {
    /**
     * Holds the name exactly as passed in.
     */
    val environmentName: String = name
    val productionUrl: String = prodUrl
}
