/*
 * PauseMandateRequest holds the pause start and end dates as strings for Mandate.pause.
 */
package com.razorpay.upi

class PauseMandateRequest(
    var startDate: String,
    var endDate: String
    )
