package com.lorvinor.olamoneyrest.models.request

/**
 * These request models are used to make new request for service.
 */
data class CancelSimBindingRequest(
    var requestId: String
)
