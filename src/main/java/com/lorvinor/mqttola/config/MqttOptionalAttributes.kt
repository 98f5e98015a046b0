/*
 * Optional attributes; MqttSdk takes tenant as its source label, or "NA" when null.
 */
package com.lorvinor.mqttola.config

data class MqttOptionalAttributes(
    val tenant: String? = "NA",
)
