/*
 * Status codes passed to MqttCallback.onStatus together with an optional message.
 */
package com.lorvinor.mqttola.contracts

enum class SdkStatus  {
    DEFAULT,
    INVALID_PARAMS,
    CONNECTION_TRUE,
    CONNECTION_FALSE,
    CLIENT_NOT_CONNECTED,
    PAYLOAD_EXCEPTION,
    CONNECTION_EXCEPTION,
    MQTT_EXCEPTION
}
