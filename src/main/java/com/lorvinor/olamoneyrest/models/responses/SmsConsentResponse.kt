/*
 * Holds the body, footer, path and step of an SMS consent response, all nullable, plus a map of
 * extra named values.
 */
package com.lorvinor.olamoneyrest.models.responses

class SmsConsentResponse {
    var body: SmsResponseBody? = null
    var footer: FooterResponse? = null
    var path: List<String>? = null
    var stepId: StepIdResponse? = null
    val additionalProperties: MutableMap<String, Any> = HashMap()
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
