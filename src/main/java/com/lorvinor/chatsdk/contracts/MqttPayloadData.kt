/*
 * Gson mapping of the payload that ChatListener.onMessage receives; each field binds to the
 * snake_case key named in its SerializedName annotation.
 */
package com.lorvinor.chatsdk.contracts

import com.google.gson.annotations.SerializedName

/**
 * The sender JSON value is a nested object with entity_type, entity_value and os_type keys, read
 * into EntityData.
 */
data class MqttPayloadData(@SerializedName("sender")
                           val sender: EntityData?,
                           @SerializedName("template_id")
                           val templateId: String?,
                           @SerializedName("state")
                           val state: String?,
                           @SerializedName("message_id")
                           val messageId: String?,
                           @SerializedName("channel_id")
                           val channelId: String?,
                           @SerializedName("client_id")
                           val clientId: String?,
                           @SerializedName("message")
                           val message: String?,
                           @SerializedName("header")
                           val header: String?,
                           @SerializedName("timestamp")
                           val timestamp: Long,
                           @SerializedName("type")
                           val contentType: String?,
                           @SerializedName("url")
                           val url: String?)
