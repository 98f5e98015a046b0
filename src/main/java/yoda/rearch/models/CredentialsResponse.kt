/*
 * Maps a JSON response onto nested immutable values through Gson's SerializedName keys. The root
 * holds one live-location block, which holds a primary broker entry, a secondary broker entry and
 * a set of MQTT parameters. Every field is nullable, so a key missing from the payload reads back
 * as null, and callers must check each value before use.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class CredentialsResponse(
        @SerializedName(value = "live_location") val liveLocation: LiveLocation?
) : Validatable {
    /**
     * Returns true for any instance, even one whose liveLocation is null, so passing this check
     * says nothing about which fields are present.
     */
    override fun isValid(): Boolean = true

    /**
     * The key connection_retry_count appears both here and in MqttParams; each is parsed
     * separately, so the two values may differ.
     */
    data class LiveLocation(
            @SerializedName(value = "primary_broker") val primaryBroker: BrokerDetails?,
            @SerializedName(value = "secondary_broker") val secondaryBroker: BrokerDetails?,
            @SerializedName(value = "connection_retry_count") val connectionRetryCount: Int?,
            @SerializedName(value = "buffer_max_duration") val bufferMaxDuration: Int?,
            @SerializedName(value = "valid_till") val validTill: Long?,
            @SerializedName(value = "stop_connection") val stopConnection: String?,
            @SerializedName(value = "metadata") val metadata: HashMap<String, String>?,
            @SerializedName(value = "mqtt_params") val MqttParams: MqttParams?
    )

    /**
     * Host, port and protocol are separate values, and any of them may be null.
     */
    data class BrokerDetails(
            @SerializedName(value = "host") val host: String?,
            @SerializedName(value = "uid") val uid: String?,
            @SerializedName(value = "code") val code: String?,
            @SerializedName(value = "channel_id") val channelId: String?,
            @SerializedName(value = "pub_topic") val pubTopic: String?,
            @SerializedName(value = "sub_topic") val subTopic: String?,
            @SerializedName(value = "client_id") val clientId: String?,
            @SerializedName(value = "port") val port: Int?,
            @SerializedName(value = "protocol") val protocol: String?
    )

    /**
     * QoS levels are kept as raw integers with no range check.
     */
    data class MqttParams(
            @SerializedName(value = "sub_qos") val suQos: Int?,
            @SerializedName(value = "pub_qos") val pubQos: Int?,
            @SerializedName(value = "connect_timeout") val connectTimeout: Int?,
            @SerializedName(value = "keep_alive") val keepAlive: Int?,
            @SerializedName(value = "clean_session") val cleanSession: Boolean?,
            @SerializedName(value = "auto_reconnect") val autoReconnect: Boolean?,
            @SerializedName(value = "connection_retry_count") val connectionRetryCount: Int?,
            @SerializedName(value = "uid") val uid: String?
    )
}
