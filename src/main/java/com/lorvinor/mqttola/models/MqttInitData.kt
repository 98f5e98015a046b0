/*
 * Inputs for MqttSdk.init(): serverUri, clientId, config and optionalAttributes go to the lazily
 * built client, and optionalAttributes also supplies the tenant.
 */
package com.lorvinor.mqttola.models

import com.lorvinor.mqttola.config.MqttConnectionConfig
import com.lorvinor.mqttola.config.MqttOptionalAttributes

data class MqttInitData(
    val serverUri: String,
    val clientId: String,
    val config: MqttConnectionConfig? = null,
    val optionalAttributes: MqttOptionalAttributes? = null,
    val analyticsHandle: AnalyticsHandle? = null,
    val fallbackMqttDetails: FallbackDetails? = null
)
