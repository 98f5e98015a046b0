/*
 * Holds the sections of a pitch page response as nullable properties, each null until set, plus a
 * map for extra named values.
 */
package com.lorvinor.olamoneyrest.models.responses

class PitchPageResponse {
    var body: PitchPageBodyResponse? = null
    var faqs: FaqsResponse? = null
    var footer: FooterResponse? = null
    var headers: HeadersResponse? = null
    var logoInfo: LogoInfoResponse? = null
    var path: List<String>? = null
    var stepId: StepIdResponse? = null
    var whatsAppConsent: WhatsAppConsentResponse? = null
    val additionalProperties: MutableMap<String, Any> = HashMap()
    /**
     * Stores value under name; a repeated name replaces the earlier value.
     */
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
