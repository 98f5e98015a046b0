package com.razorpay.upi

/** The mandate lists the backend filters by; status is the value of its "status" query. */
enum class MandateStatus(val status: String) {
    PENDING("pending"),
    ACTIVE("active"),
    HISTORY("history")
}
