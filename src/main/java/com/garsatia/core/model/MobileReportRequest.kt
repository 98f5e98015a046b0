package com.garsatia.core.model

/**
 * The SDK's own error report: its version and source, the customer and device it runs for, and the
 * errors being reported (null until the tracker sets them).
 */
data class MobileReportRequest(
    val libVersion: String?,
    val source: String?,
    val customerId: String?,
    val deviceId: String?,
    var errors: List<Any?>?
)
