/*
 * Pairs a nullable title with a nullable list of strings and keeps any other named values in a
 * map.
 */
package com.lorvinor.olamoneyrest.models.responses

class PitchPageBodyResponse {
    var title: String? = null
    var value: List<String>? = null
    val additionalProperties: MutableMap<String, Any> = HashMap()
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
