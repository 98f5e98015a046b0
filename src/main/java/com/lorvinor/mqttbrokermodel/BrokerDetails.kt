/*
 * Nullable connection settings for one broker, marked for Parceler; BrokerDetails$$Parcelable
 * copies these fields to and from a Parcel.
 */
package com.lorvinor.mqttbrokermodel

import org.parceler.Parcel

@Parcel
class BrokerDetails {
    var subTopic: String? = null
    var uid: String? = null
    var protocol: String? = null
    var code: String? = null
    var clientId: String? = null
    var port: Int? = null
    var host: String? = null
    var pubTopic: String? = null
    var channelId :String? =null
}
