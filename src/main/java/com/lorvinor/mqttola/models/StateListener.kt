/*
 * Single-method listener for a boolean state; MqttSdk passes one to NetworkChangeReceiver.
 */
package com.lorvinor.mqttola.models

interface StateListener {
    fun onStateChanged(state: Boolean)
}
