/*
 * Empty class that MqttInitData can carry as fallbackMqttDetails.
 */
package com.lorvinor.mqttola.models

class FallbackDetails(

)
