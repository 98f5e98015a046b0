/*
 * Top-level message body pairing a string metadata map with one full MessageInfo report.
 */
package com.lorvinor.tracker

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class MqttPayloadData(
    @SerializedName("metadata")
    val metaData: HashMap<String, String>?,
    @SerializedName("message_info")
    val messageInfo: MessageInfo?
)
