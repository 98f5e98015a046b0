/*
 * Empty interface that MqttInitData can carry as analyticsHandle.
 */
package com.lorvinor.mqttola.models

interface AnalyticsHandle {

}
