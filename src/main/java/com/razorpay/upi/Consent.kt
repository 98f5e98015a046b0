/*
 * Records a consent acknowledgement with its message, timestamp, type and optional data.
 */
package com.razorpay.upi

data class Consent(
    val acknowledge: Boolean,
    val message: String,
    val timeStamp: String,
    val type: ConsentType,
    val data: HashMap<String, Any>? = null
)
