package yoda.rearch.models

import com.google.gson.annotations.SerializedName

/**
 * Credentials for sharing the customer's live location (and for bid updates) over MQTT: the
 * primary and secondary brokers, connection settings and how long the credentials stay valid.
 * Gson can build these without the constructors, so any key absent from the JSON stays null.
 */
data class LiveLocationResponse(
    @SerializedName("live_location") val liveLocation: LiveLocation?
) {

    data class LiveLocation(
        @SerializedName("primary_broker") val primaryBroker: BrokerDetails2?,
        @SerializedName("secondary_broker") val secondaryBroker: BrokerDetails2?,
        @SerializedName("connection_retry_count") val connectionRetryCount: Int?,
        @SerializedName("buffer_max_duration") val bufferMaxDuration: Int?,
        /**
         * Epoch milliseconds after which the credentials must not be used.
         */
        @SerializedName("valid_till") val validTill: Long?,
        @SerializedName("stop_connection") val stopConnection: String?,
        @SerializedName("metadata") val metadata: HashMap<String, String>?,
        @SerializedName("mqtt_params") val mqttParams: MqttParams2?
    )

    data class BrokerDetails2(
        @SerializedName("sub_topic") val subTopic: String?,
        @SerializedName("uid") val uid: String?,
        @SerializedName("protocol") val protocol: String?,
        @SerializedName("code") val code: String?,
        @SerializedName("client_id") val clientId: String?,
        @SerializedName("port") val port: Int?,
        @SerializedName("host") val host: String?,
        @SerializedName("pub_topic") val pubTopic: String?,
        @SerializedName("channel_id") val channelId: String?
    )

    data class MqttParams2(
        @SerializedName("su_qos") val suQos: Int?,
        @SerializedName("pub_qos") val pubQos: Int?,
        @SerializedName("connect_timeout") val connectTimeout: Int?,
        @SerializedName("keep_alive") val keepAlive: Int?,
        @SerializedName("clean_session") val cleanSession: Boolean?,
        @SerializedName("auto_reconnect") val autoReconnect: Boolean?,
        @SerializedName("connection_retry_count") val connectionRetryCount: Int?,
        @SerializedName("uid") val uid: String?
    )
}
