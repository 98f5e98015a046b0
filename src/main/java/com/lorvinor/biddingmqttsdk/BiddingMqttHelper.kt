/*
 * Connects to an MQTT broker described by a MqttBrokerModel and reports messages and connection
 * status to a BrokerCallback. connect checks the primary broker's fields, initialises the SDK with
 * a server URI and connection config, and then connects with the uid and code. Once the SDK
 * reports a live connection, the helper subscribes to the broker's subTopic. The helper keeps the
 * model, the listener, the client and an error counter as mutable state. disconnect clears the
 * client and the listener, so connect must be called again with a callback before anything more is
 * reported.
 */
package com.lorvinor.biddingmqttsdk

import android.util.Log
import com.lorvinor.biddingmqttsdk.utils.Utils
import com.lorvinor.mqttbrokermodel.BrokerCallback
import com.lorvinor.mqttbrokermodel.ConnectionState
import com.lorvinor.mqttbrokermodel.MqttBrokerModel
import com.lorvinor.mqttola.config.MqttConnectionConfig
import com.lorvinor.mqttola.config.MqttOptionalAttributes
import com.lorvinor.mqttola.contracts.MqttClient
import com.lorvinor.mqttola.contracts.SdkStatus
import com.lorvinor.mqttola.instance.MqttSdk
import com.lorvinor.mqttola.models.MqttCallback
import com.lorvinor.mqttola.models.MqttInitData

class BiddingMqttHelper {

    private var brokerModel: MqttBrokerModel? = null
    private var listener: BrokerCallback? = null
    private var mqttClient: MqttClient? = null
    /**
     * Counts onError calls across the whole helper. It is reset only on the third error, and a
     * successful connection does not reset it.
     */
    private var retryCount = 0
    private val tag = "BIDDING_MQTT"

    /**
     * The SDK object is created on first use and reused by every later connect. disconnect calls
     * deInit on it but never replaces it.
     */
    private val sdkLazy = lazy { MqttSdk() }

    private fun getSdk(): MqttSdk = sdkLazy.value

    fun connect(b: MqttBrokerModel?, callback: BrokerCallback?) {
        // These fields must be set before connectClient runs, because connectClient reads
        // mqttParams from this field rather than from its argument.
        brokerModel = b
        listener = callback

        // A null model does nothing, and the listener is not told.
        b?.run {
            if (connectClient(this)) {
                val uName = primaryBroker?.uid
                val pass = primaryBroker?.code
                // A blank uid or code is reported as INVALID_PARAMS, which convertStatus turns
                // into CONNECTION_FALSE.
                if (uName.isNullOrBlank() || pass.isNullOrBlank()) {
                    Log.d(tag, "-- Username/password NULL")
                    listener?.onConnectionMessage(convertStatus(SdkStatus.INVALID_PARAMS), "Connection failed : Invalid params")
                    return
                }
                mqttClient?.connect(uName, pass, object : MqttCallback {
                    override fun onMessage(topic: String?, messagePayload: String?, timeStamp: Long) {
                        super.onMessage(topic, messagePayload, timeStamp)
                        Log.d(tag, "-- messageArrived - $messagePayload, topic : $topic , timeStamp : $timeStamp")
                        // Blank payloads are still forwarded to the listener
                        messagePayload.isNullOrBlank()
                        (this@BiddingMqttHelper).listener?.messageArrived(topic, messagePayload, timeStamp)
                    }

                    override fun onError(cause: Throwable?) {
                        super.onError(cause)
                        Log.d(tag, "-- connectionLost - ${cause?.message}")
                        // Errors one and two report counts 1 and 2. On the third, the count goes
                        // back to 0 and disconnect clears the listener, so the connectionLost call
                        // below reaches no one.
                        retryCount++
                        if (retryCount == 3) {
                            retryCount = 0
                            (this@BiddingMqttHelper).disconnect()
                        }
                        (this@BiddingMqttHelper).listener?.connectionLost(cause, retryCount)
                    }

                    override fun onTokens(tokens: Array<String?>?, flag: Boolean) {
                        super.onTokens(tokens, flag)
                    }

                    override fun onConnectionChanged(isConnected: Boolean?) {
                        super.onConnectionChanged(isConnected)
                        Log.d(tag, "-- connectionCompleted isConnected - $isConnected")
                        // A null isConnected is treated the same as false.
                        if (isConnected == true) {
                            // this@run is the model b that was passed to connect.
                            subscribe(this@run)
                            (this@BiddingMqttHelper).listener?.onConnectionMessage(convertStatus(SdkStatus.CONNECTION_TRUE), "connection completed")
                        } else {
                            Log.d(tag, "-- connectionCompleted : Connection failed, NOT Subscribed ")
                            (this@BiddingMqttHelper).listener?.onConnectionMessage(convertStatus(SdkStatus.CONNECTION_FALSE), "connection is false Please try again")
                        }
                    }

                    // Any status other than CONNECTION_TRUE reaches the listener as
                    // CONNECTION_FALSE, together with the SDK's own message.
                    override fun onStatus(status: SdkStatus, message: String?) {
                        (this@BiddingMqttHelper).listener?.onConnectionMessage(convertStatus(status), message)
                    }
                })
            } else {
                // Reached when connectClient finds host, clientId, uid or code null or blank.
                listener?.onConnectionMessage(convertStatus(SdkStatus.INVALID_PARAMS), "Connection failed : Invalid params")
            }
        }
    }

    private fun connectClient(credentialsInfo: MqttBrokerModel): Boolean {
        val p = credentialsInfo.primaryBroker
        val host = p?.host
        val clientId = p?.clientId
        val uName = p?.uid
        val pass = p?.code
        // A missing port becomes 0 and a blank protocol becomes "ssl". For example, a null
        // protocol, host "h" and port 8883 build the URI from ("ssl", "h", 8883).
        val port = p?.port ?: 0
        val protocol = p?.protocol.let { if (it.isNullOrBlank()) "ssl" else it }

        if (host.isNullOrBlank() || clientId.isNullOrBlank() || uName.isNullOrBlank() || pass.isNullOrBlank()) {
            return false
        }

        val params = brokerModel?.mqttParams
        // Each null parameter takes the default shown here, and retained messages are always off.
        // With no params at all, the config class's own defaults apply.
        val mConnectionAttributes = if (params != null) {
            MqttConnectionConfig(
                isAutomaticReconnect = params.autoReconnect ?: true,
                isCleanSession = params.cleanSession ?: false,
                publishQOS = params.pubQos ?: 1,
                subscribeQOS = params.suQos ?: 1,
                keepAlive = params.keepAlive ?: 60,
                connectionTimeout = params.connectTimeout ?: 30,
                isMessageRetained = false
            )
        } else {
            MqttConnectionConfig()
        }

        val mOptionalAttributes = MqttOptionalAttributes(tenant = "bidding")
        // init must run before getInstance. Each connect re-initialises the SDK and replaces
        // mqttClient.
        getSdk().init(
            MqttInitData(
                serverUri = Utils.buildUrl(protocol, host, port),
                clientId = clientId,
                config = mConnectionAttributes,
                optionalAttributes = mOptionalAttributes
            ), null
        )
        mqttClient = getSdk().getInstance()
        return true
    }

    /**
     * Only CONNECTION_TRUE keeps its meaning. For example, INVALID_PARAMS and CLIENT_NOT_CONNECTED
     * both become CONNECTION_FALSE.
     */
    private fun convertStatus(sdkStatus: SdkStatus): ConnectionState {
        return when (sdkStatus) {
            SdkStatus.CONNECTION_TRUE -> ConnectionState.CONNECTION_TRUE
            else -> ConnectionState.CONNECTION_FALSE
        }
    }

    /**
     * Called only after the SDK reports a connection, yet it still asks the client whether it is
     * connected before subscribing.
     */
    private fun subscribe(credentialsInfo: MqttBrokerModel) {
        Log.d(tag, "subscribe, isConnected : ${mqttClient?.isConnected()}")
        if (mqttClient?.isConnected() == true) {
            val subTopic = credentialsInfo.primaryBroker?.subTopic
            if (subTopic.isNullOrBlank()) {
                Log.d(tag, "-- subscribe : Connection failed, INValid subtopic")
                (this@BiddingMqttHelper).listener?.onConnectionMessage(convertStatus(SdkStatus.INVALID_PARAMS), "Connection failed : Invalid params")
            } else {
                mqttClient?.subscribe(subTopic)
            }
        } else {
            listener?.onConnectionMessage(convertStatus(SdkStatus.CLIENT_NOT_CONNECTED), "Client not connected")
        }
    }

    /**
     * The connection is closed before the SDK is de-initialised. brokerModel and retryCount are
     * left as they are, so the next connect continues the old error count.
     */
    fun disconnect() {
        mqttClient?.closeConnection()
        getSdk().deInit()
        mqttClient = null
        listener = null
    }
}
