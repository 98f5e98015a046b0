/*
 * Holds one MqttImplementation that Kotlin's lazy builds from MqttInitData only when client is
 * first read, so constructing the holder opens nothing. Every later read returns that same
 * instance, and a null config is replaced by a default MqttConnectionConfig.
 */
package com.lorvinor.mqttola.instance

import com.lorvinor.mqttola.config.MqttConnectionConfig
import com.lorvinor.mqttola.contracts.MqttClient
import com.lorvinor.mqttola.implementation.MqttImplementation
import com.lorvinor.mqttola.models.MqttInitData

class MqttClientHolder(
    mqttInitData: MqttInitData
) {
    private val clientLazy: Lazy<MqttClient> = lazy {
        MqttImplementation(
            serverUri = mqttInitData.serverUri,
            clientId = mqttInitData.clientId,
            mqttConfig = mqttInitData.config ?: MqttConnectionConfig(),
            optionalAttributes = mqttInitData.optionalAttributes
        )
    }

    val client: MqttClient
        get() = clientLazy.value
}
