/*
 * Holds initiate fields; drawFromStatusBar is fixed "true", and environment must be assigned
 * before reading.
 */
package com.lorvinor.paymentsreact.card.model

data class DortarixInitiatePayload(
    val action: String,
    val merchantId: String,
    val clientId: String,
    val customerId: String,
    val safetynetApiKey: String
) {
    val drawFromStatusBar = "true"
    lateinit var environment: String
}
