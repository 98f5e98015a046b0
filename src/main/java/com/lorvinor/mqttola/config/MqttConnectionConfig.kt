/*
 * Connection and publishing settings whose defaults are used as a whole when MqttInitData carries
 * no config, since MqttClientHolder then builds MqttConnectionConfig().
 */
package com.lorvinor.mqttola.config

data class MqttConnectionConfig(
    val isAutomaticReconnect: Boolean = true,
    val isCleanSession: Boolean = false,
    val publishQOS: Int = 1,
    val subscribeQOS: Int = 1,
    val keepAlive: Int = 60,
    val connectionTimeout: Int = 30,
    val isMessageRetained: Boolean = false
) {
    companion object
}
