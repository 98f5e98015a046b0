/*
 * Holds imgUrl, title and desc as lateinit strings, so reading one before it is assigned throws.
 */
package com.lorvinor.olamoneyrest.models.responses

class HeaderValueResponse {
    lateinit var imgUrl: String
    lateinit var title: String
    lateinit var desc: String
    val additionalProperties: MutableMap<String, Any> = HashMap()
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
