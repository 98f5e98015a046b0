/*
 * Client operations: connect with credentials and an optional callback, check the connection,
 * publish, subscribe, unsubscribe and close.
 */
package com.lorvinor.mqttola.contracts

import com.lorvinor.mqttola.models.MqttCallback

public  interface MqttClient  {

    fun connect(userName: String, password:String, callback: MqttCallback?)
    fun closeConnection()
    fun isConnected(): Boolean
    fun publish(topic:String, msg:String)
    fun subscribe(subscriptionTopic:String)
    fun unsubscribe(topic: String)

}
