/*
 * Groups a title with a list of HeaderValueResponse entries; both are lateinit and throw if read
 * unset.
 */
package com.lorvinor.olamoneyrest.models.responses

class HeadersResponse {
    lateinit var title: String
    lateinit var value: List<HeaderValueResponse>
    val additionalProperties: MutableMap<String, Any> = HashMap()
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
