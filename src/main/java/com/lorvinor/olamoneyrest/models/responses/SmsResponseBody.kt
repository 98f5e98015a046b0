/*
 * Holds desc, title, tnc text and a list of string values, all nullable, with a map for extra
 * named values.
 */
package com.lorvinor.olamoneyrest.models.responses

class SmsResponseBody {
    var desc: String? = null
    var title: String? = null
    var tnc: String? = null
    var value: List<String>? = null
    val additionalProperties: MutableMap<String, Any> = HashMap()
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
