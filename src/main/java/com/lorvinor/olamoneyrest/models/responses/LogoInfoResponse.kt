/*
 * Pairs a nullable title with a nullable string value and keeps other named values in a map.
 */
package com.lorvinor.olamoneyrest.models.responses

class LogoInfoResponse {
    var title: String? = null
    var value: String? = null
    val additionalProperties: MutableMap<String, Any> = HashMap()
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
