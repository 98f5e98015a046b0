/*
 * Holds a mandatory flag, a last-synced value and filters, all null until set. JvmName gives Java
 * callers getLastSynced and setLastSynced, and extra fields go into a name-keyed map.
 */
package com.lorvinor.olamoneyrest.models.responses

import java.util.HashMap

class DeviceInfoResponse {
    var mandatory: Boolean? = null
    @get:JvmName("getLastSynced")
    @set:JvmName("setLastSynced")
    var last_synced: Long? = null
    var filters: Any? = null
    val additionalProperties: MutableMap<String, Any> = HashMap<String, Any>()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
