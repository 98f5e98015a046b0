/*
 * Holds SIM info fields as nullable values plus a map of extra named values; last_synced is
 * reached only through its getter and setter.
 */
package com.lorvinor.olamoneyrest.models.responses

class SimInfoResponse  {
    var filters: Any? = null
    // Field keeps the snake_case name of the JSON key
    private var last_synced: Long? = null
    var mandatory: Boolean? = null
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun getLastSynced(): Long? = last_synced

    fun setLastSynced(lastSynced: Long?) {
        last_synced = lastSynced
    }

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
