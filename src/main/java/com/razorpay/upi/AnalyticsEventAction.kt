package com.razorpay.upi

/** The stage of a flow an analytics event marks; verb ends the event's name. */
enum class AnalyticsEventAction(val verb: String) {
    start("start"),
    called("called"),
    success("success"),
    failure("failure"),
    end("end"),
    VIEWED("viewed"),
    CLICKED("clicked")
}
