/*
 * Parceler-marked broker configuration whose helper measures the time remaining until validTill.
 */
package com.lorvinor.mqttbrokermodel

import org.parceler.Parcel

@Parcel
class MqttBrokerModel {
    var connectionRetryCount: Int? = null
    var bufferMaxDuration: Int? = null
    var validTill: Long? = null
    var metadata: HashMap<String, String>? = null
    var secondaryBroker: BrokerDetails? = null
    var primaryBroker: BrokerDetails? = null
    var stopConnection: String? = null
    var mqttParams: MqttParams? = null

    /**
     * Gives validTill minus now in milliseconds, e.g. 5000 when it lies five seconds ahead and a
     * negative value once past; returns currentValidity unchanged when validTill is null.
     */
    fun diffInMills(currentValidity : Long): Long {
        return if (validTill != null)
            validTill?.toLong()!! - System.currentTimeMillis();
        else
            currentValidity

    }
}
