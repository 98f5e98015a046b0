/*
 * Holds a tracking id, config version, upload endpoint, task names, a context string and nested
 * task info, all null until set, with extra named fields in a map. The class is open, so it can be
 * subclassed, and JvmName gives Java callers camel-case accessors.
 */
package com.lorvinor.olamoneyrest.models.responses

import java.util.HashMap

open class DeviceSyncInfoResponse {
    @get:JvmName("getTrackingId")
    @set:JvmName("setTrackingId")
    var tracking_id: String? = null
    @get:JvmName("getConfigVersion")
    @set:JvmName("setConfigVersion")
    var config_version: String? = null
    @get:JvmName("getUploadEndpoint")
    @set:JvmName("setUploadEndpoint")
    var upload_endpoint: String? = null
    var tasks: List<String>? = null
    var context: String? = null
    val additionalProperties: MutableMap<String, Any> = HashMap<String, Any>()
    @get:JvmName("getTaskInfo")
    @set:JvmName("setTaskInfo")
    var task_info: TaskInfoResponse? = null

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
