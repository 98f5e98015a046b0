package com.lorvinor.mqttola.models

import com.lorvinor.mqttola.contracts.SdkStatus

/**
 * Every method has an empty default body, so implementers override only the events they need and
 * nothing is abstract.
 */
public interface MqttCallback {
    /**
     * Called after the SDK receives a message.
     *
     * @param topic   subscribed group and topic info
     * @param messagePayload message body
     */
    fun onMessage(topic: String?, messagePayload: String?, timeStamp: Long) {
        // do nothing!
    }

    /**
     * Called when the SDK gets an error.
     *
     * @param cause error info
     */
    fun onError(cause: Throwable?) {
        // do nothing!
    }

    fun onTokens(tokens: Array<String?>?,isComplete : Boolean) {
        // do nothing!
    }

    fun onConnectionChanged(isConnected: Boolean?) {
        // do nothing!
    }

    fun onStatus(status: SdkStatus, message: String?) {
        // do nothing!
    }
}
