/*
 * Callback contract for arrived messages with timestamps, lost connections with a retry count, and
 * connection-status messages.
 */
package com.lorvinor.mqttbrokermodel

interface BrokerCallback {
    fun messageArrived(topic: String?, messagePayload: String?, timeStamp: Long)
    fun connectionLost(cause: Throwable?, retryCount: Int)
    fun onConnectionMessage(status: ConnectionState, msg: String?)
}
