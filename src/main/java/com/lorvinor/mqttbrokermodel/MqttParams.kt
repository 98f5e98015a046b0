/*
 * Parceler-marked MQTT client options; every property has a default, which gives the no-argument
 * constructor that MqttParams$$Parcelable.read uses.
 */
package com.lorvinor.mqttbrokermodel

import org.parceler.Parcel

@Parcel class MqttParams(
        val suQos : Int?= 1,
        val pubQos : Int? = 1,
        val connectTimeout : Int? = 30,
        val keepAlive : Int? = 60,
        val cleanSession : Boolean? = false,
        val autoReconnect : Boolean? = true,
        val connectionRetryCount : Int? = null,
        val uid : String? = ""
)
