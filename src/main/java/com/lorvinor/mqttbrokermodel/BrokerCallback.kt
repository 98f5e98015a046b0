package com.lorvinor.mqttbrokermodel

interface BrokerCallback {
    fun onMessage(topic: String?, messagePayload: String?, timeStamp: Long)
    /**
     * Unlike MqttCallback.onError, errors here also carry a retry count.
     */
    fun onError(cause: Throwable?, retryCount: Int)
    fun onStatus(status: ConnectionState, msg: String?)
}
