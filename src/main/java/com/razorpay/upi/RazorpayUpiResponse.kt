package com.razorpay.upi

/**
 * Marks the objects that the UPI SDK hands to a [Callback] as a result.
 */
interface RazorpayUpiResponse
