/*
 * Holds one FAQ section's title, its list of value entries, and a map of any extra named fields.
 */
package com.lorvinor.olamoneyrest.models.responses

import java.util.HashMap

class FaqsResponse {
    var title: String? = null
    var value: List<ValueResponse>? = null
    val additionalProperties: MutableMap<String, Any> = HashMap<String, Any>()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
