// Stand-in for Properties of the MoEngage SDK: the attributes of one tracked event, collected in the
// order they are added.
package com.moengage.core

class Properties {

    private val attributes = LinkedHashMap<String, Any?>()

    fun addAttribute(attributeName: String, attributeValue: Any?): Properties {
        if (attributeName.isNotBlank()) {
            attributes[attributeName] = attributeValue
        }
        return this
    }

    fun getAttributes(): Map<String, Any?> = attributes

    override fun toString(): String = "Properties(attributes=$attributes)"
}
