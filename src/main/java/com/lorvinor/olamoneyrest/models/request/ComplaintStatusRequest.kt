package com.lorvinor.olamoneyrest.models.request

/**
 * These request models are used to make new request for service.
 */
data class ComplaintStatusRequest(
    var complaintId:String?,
    var complaintType:String?,
    var uniqueBillId:String?)
