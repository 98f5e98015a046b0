/*
 * Holds a step's desc, imgUrl, title and value as nullable strings, with a map for extra named
 * values.
 */
package com.lorvinor.olamoneyrest.models.responses

class StepIdResponse {
    var desc: String? = null
    var imgUrl: String? = null
    var title: String? = null
    var value: String? = null
    val additionalProperties: MutableMap<String, Any> = HashMap()
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
