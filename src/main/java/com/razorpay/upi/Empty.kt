package com.razorpay.upi

/**
 * This response type carries no payload, and intermittentCallback stays null unless it is
 * assigned.
 */
class Empty : RazorpayUpiResponse {
    var intermittentCallback: SmsStatus2? = null

    /**
     * Enum class representing different SMS statuses
     */
    enum class SmsStatus2 {
        SMS_SENT_SUCCESSFULLY
    }
}
