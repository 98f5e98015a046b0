/*
 * Read-only record of a handle code, its bank code, active flag and creation date.
 */
package com.razorpay.upi

class Handle(
    val handleCode: String,
    val bankCode: String,
    val isActive: Boolean,
    val createdDate: String
)
