/*
 * Two-valued connection status passed with a message to BrokerCallback.onConnectionMessage.
 */
package com.lorvinor.mqttbrokermodel

enum class ConnectionState {
    CONNECTION_TRUE,
    CONNECTION_FALSE
}
