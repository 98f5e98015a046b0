package com.lorvinor.olamoneyrest.models.request

/**
 * These request models are used to make new request for service.
 */
class CreditConsentRequest(
        val resource:String,
        val requester:String,
        val payload:HashMap<String,String>) {
}
