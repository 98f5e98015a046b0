package com.razorpay.upi.core.sdk.vpa.repository.internal

/**
 * The identifiers of a merchant.
 *
 * @property merchantType Type of merchant.
 * @property onBoardingType the onboarding type of the merchant.
 */
data class MerchantIdentifier(
    val subCode: String,
    val mid: String,
    val sid: String,
    val tid: String,
    val merchantType: String,
    val merchantGenre: String,
    val onBoardingType: String
)
