package com.lorvinor.olamoneyrest.models.responses

class WhatsAppConsentResponse {
    // Field keeps the name of the JSON key; exposed as description
    private var desc: String? = null
    var imgUrl: String? = null
    var title: String? = null
    var value: Boolean? = null
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun getDescription(): String? = desc

    /**
     * The setter takes non-null text, yet the getter returns null until a value is set.
     */
    fun setDescription(desc: String) {
        this.desc = desc
    }

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
