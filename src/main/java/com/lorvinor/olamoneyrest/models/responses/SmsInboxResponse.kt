/*
 * Holds the SMS inbox filters, mandatory flag and last sync value, all nullable, plus a map of
 * extra named values; last_synced is reached only through getLastSynced and setLastSynced.
 */
package com.lorvinor.olamoneyrest.models.responses

class SmsInboxResponse  {
    var filters: FiltersResponse? = null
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
