/*
 * Holds nullable title, cta and ctaActionUrl strings; setAdditionalProperty keeps any other named
 * value in a map.
 */
package com.lorvinor.olamoneyrest.models.responses

class FooterResponse {
    var title: String? = null
    var cta: String? = null
    var ctaActionUrl: String? = null
    val additionalProperties: MutableMap<String, Any> = HashMap()
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
