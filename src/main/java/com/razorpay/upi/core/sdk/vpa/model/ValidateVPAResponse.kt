package com.razorpay.upi.core.sdk.vpa.model

import com.razorpay.upi.core.sdk.vpa.repository.internal.MerchantType

/**
 * Data class representing a response for validating a Virtual Payment Address (VPA).
 * This class is used to encapsulate the response received after a VPA validation request.
 *
 * @see MerchantType
 */
data class ValidateVPAResponse(
    val merchantId: String,
    val merchantChannelId: String,
    val gatewayTransactionId: String,
    val gatewayResponseStatus: String,
    val gatewayResponseCode: String,
    val gatewayResponseMessage: String,
    val vpa: String,
    val name: String,
    val ifsc: String,
    val iin: String,
    val isMerchant: String,
    val isMerchantVerified: String,
    // Merchant category code
    val mcc: String,
    val merchantType: MerchantType,
    val featureTags: List<String>
)
