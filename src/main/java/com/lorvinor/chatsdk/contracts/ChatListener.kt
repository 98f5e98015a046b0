/*
 * Callback interface reporting errors, token batches flagged complete or not, status changes and
 * timestamped payloads per topic.
 */
package com.lorvinor.chatsdk.contracts

interface ChatListener {

    fun onError(cause: Throwable?)

    fun onTokens(tokens: Array<String>?, isComplete: Boolean)

    fun onStatusChange(status: ConnectionStatus, msg: String?)

    fun onMessage(topic: String?, messagePayload: MqttPayloadData?, timeStamp: Long)
}
