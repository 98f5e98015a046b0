/*
 * Wraps one Paho MqttAsyncClient for a single broker uri. The constructor builds the client, and
 * connect registers this object as the Paho callback and starts the connection on an IO coroutine.
 * Paho then drives connectComplete, connectionLost, messageArrived and deliveryComplete, which
 * forward to the caller's MqttCallback. publish, subscribe, unsubscribe and closeConnection each
 * run their Paho call on a fresh IO coroutine, so outcomes surface only through analytics, logs
 * and the callback. The client reference and the isConnecting flag are shared by the caller's
 * thread, those coroutines and Paho's callback threads, and connect must come first because it is
 * what attaches the callback.
 */
package com.lorvinor.mqttola.implementation

import com.lorvinor.mqttola.analytics.CoreMqttAnalytics
import com.lorvinor.mqttola.config.MqttConnectionConfig
import com.lorvinor.mqttola.config.MqttOptionalAttributes
import com.lorvinor.mqttola.contracts.MqttClient
import com.lorvinor.mqttola.contracts.SdkStatus
import com.lorvinor.mqttola.models.FallbackDetails
import com.lorvinor.mqttola.models.MqttCallback
import com.lorvinor.mqttola.utils.ExceptionLogger
import com.lorvinor.mqttola.utils.Logger

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.MqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * Single server uri mqtt implementation class
 * @param serverUri Broker url
 * @param clientId Client id used in Broker
 * @param mqttConfig Main configuration object, which has keep alive, clean session and other paho mqtt configs
 * @param optionalAttributes Optional connection attributes
 * @param fallbackMqttBroker Secondary(fallback) broker details
 */

internal class MqttImplementation(
    private val serverUri: String,
    private val clientId: String,
    private val mqttConfig: MqttConnectionConfig,
    private val optionalAttributes: MqttOptionalAttributes? = null,
    fallbackMqttBroker: FallbackDetails? = null
) : MqttCallbackExtended, MqttClient {

    /**
     * Null when building the Paho client threw or after closeConnection; every use goes through
     * ?., so in those cases calls do nothing and connection checks read false.
     */
    private var client: MqttAsyncClient? = null

    private val LOG_TAG = "MQTT_LOG"

    /**
     * Replaced on every connect call; Paho events that arrive while it is null are only counted
     * and logged.
     */
    private var callback: MqttCallback? = null
    private val NOT_CONNECTED_MESSAGE = "Client is not connected"

        /**
         * Called at the start of connect, so a flag left set by an earlier attempt cannot block
         * the new one.
         */
        private fun resetConnecting() {
        isConnecting.set(false)
    }

    /**
     * Set by the compareAndSet in connect and cleared by connectComplete, connectionLost, the
     * connect catch block or the next connect call.
     */
    private val isConnecting: AtomicBoolean = AtomicBoolean(false)

    private val maxFailures: Int by lazy { 3 }
    /**
     * Example: three connectionLost calls with the client reporting not connected move this 0 to 1
     * to 2 to 3, and the switch log fires only on reaching 3 because the test is equality; a
     * fourth makes it 4 with no log.
     */
    private var consecutiveFailures = 0

    /**
     * A null state, meaning no client, leaves the counter unchanged; a true state resets it to 0.
     * Only a log line is written here.
     */
    private fun handleConnectionFailed2(isConnected: Boolean?) {
        Logger.log(LOG_TAG, "Mqtt handleConnectionFailed() $serverInfo")
        if (isConnected == false) {
            consecutiveFailures++
            if (consecutiveFailures == maxFailures) {
                Logger.log(LOG_TAG, "** SWITCH to SECONDARY **")
            }
        } else if (isConnected == true) consecutiveFailures = 0
    }

    private val analytics: CoreMqttAnalytics by lazy { CoreMqttAnalytics() }
    private val serverInfo = "\n server uri: ${this.client?.serverURI} \n"

    //Initialize all the client from the user inputs
    init {
        // Runs after the property initializers declared above it.
        this.initMqttClient2(serverUri, clientId)
    }

    /**
     * Exceptions are caught, so the constructor never throws; on failure client stays null and
     * every later call does nothing.
     */
    private fun initMqttClient2(serverUri: String, clientId: String) {
        try {
            Logger.logExecutionTime(LOG_TAG, "initMqttClient() time") {
                this.client = MqttAsyncClient(
                    serverUri,
                    clientId,
                    MemoryPersistence()
                )
                analytics.clientInitialized()
            }
        } catch (e: java.lang.Exception) {
            analytics.clientInitFailed()
            ExceptionLogger.logException(e)
        }
    }

    /**
     * Also reads false when no client exists.
     */
    override fun isConnected(): Boolean = try {
        this.client?.isConnected == true
    } catch (e: MqttException) {
        Logger.log(LOG_TAG, "Mqtt isConnected: exception -> ${e.printStackTrace()}")
        false
    }

    /**
     * Clears the flag first so a later connect can take it, then passes the client's current state
     * to the failure counter before reporting the cause.
     */
    override fun connectionLost(cause: Throwable?) {
        this.isConnecting.set(false)
        analytics.connectionLost()
        Logger.log(LOG_TAG, "Mqtt connectionLost() \n server uri: ${this.client?.serverURI}")
        handleConnectionFailed2(this.client?.isConnected)
        callback?.onError(cause)
    }

    override fun messageArrived(topic: String?, message: MqttMessage?) {
        analytics.messageArrived()
        // Payload bytes are decoded as UTF-8; a null message gives a null payload to the callback.
        val payload = message?.payload?.toString(Charsets.UTF_8)

        callback?.onMessage(topic = topic, messagePayload = payload, timeStamp = System.currentTimeMillis())
        Logger.log(LOG_TAG, "Mqtt messageArrived() \n server uri: ${this.client?.serverURI} \n " +
                "payload : $payload :: topic: $topic")
    }

    override fun closeConnection() {
        Logger.log(LOG_TAG, "ConnectionClose() \n server uri: ${this.client?.serverURI}")
        // The callback is detached before close, so Paho stops calling this object. If disconnect
        // or close throws, the catch runs and client keeps its reference.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (this@MqttImplementation.client?.isConnected == true) {
                    this@MqttImplementation.client?.disconnect()
                }
                this@MqttImplementation.client?.setCallback(null)
                this@MqttImplementation.client?.close()
                // After this, every isConnected check in the class is false until a new instance is built.
                this@MqttImplementation.client = null
                analytics.connectionClosed()
                Logger.log(LOG_TAG, "Connection Closed")
            } catch (ex: MqttException) {
                analytics.closeConnectionFailed()
                Logger.log(LOG_TAG, "closeConnection : exception -> ${ex.message}")
                ExceptionLogger.logException(ex)
            }
        }
    }

    /**
     * Builds fresh options on each call from the config and the given credentials, then hands the
     * attempt to an IO coroutine.
     */
    override fun connect(userName: String,password: String, callback: MqttCallback?) {
        this.callback = callback
        resetConnecting()

        val options = MqttConnectOptions()
        options.setUserName(userName)

        // Paho takes the password as a char array.
        val cs = password.toCharArray()
        options.setPassword(cs)

        options.setAutomaticReconnect(mqttConfig.isAutomaticReconnect)
        // A one-entry list, so only this uri is tried.
        options.setServerURIs(arrayOf<String>(serverUri))
        options.setKeepAliveInterval(mqttConfig.keepAlive)
        options.setCleanSession(mqttConfig.isCleanSession)
        options.setMqttVersion(4)

        // Attached on the calling thread before the coroutine starts, so connectComplete and
        // connectionLost can reach this object.
        this.client?.setCallback(this)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                Logger.log(LOG_TAG, "Initiate Mqtt connection, serverUri - $serverUri , " +
                        "isConnected - ${this@MqttImplementation.client?.isConnected}, " +
                        "clientid : $clientId , isConnecting : ${this@MqttImplementation.isConnecting}")

                val isConnected = this@MqttImplementation.client?.isConnected == true

                // compareAndSet sits last in the condition, so the flag is only taken when a
                // client exists and isConnected is not true. That keeps one connect attempt in flight at a
                // time. If connect(options) throws, the catch below clears the flag. Otherwise
                // connectComplete or connectionLost clears it.
                if (this@MqttImplementation.client != null && !isConnected &&
                    this@MqttImplementation.isConnecting.compareAndSet(false, true)
                ) {

                    this@MqttImplementation.client?.connect(options)
                }

                // Counted even when the condition above skipped the connect call.
                analytics.connectInitiated()

            } catch (mqttException: MqttException) {
                analytics.connectFailed()

                this@MqttImplementation.isConnecting.set(false)
                Logger.log(LOG_TAG, "Mqtt connection: exception -> ${mqttException.localizedMessage}")
                this@MqttImplementation.callback?.onStatus(SdkStatus.MQTT_EXCEPTION, mqttException.fillInStackTrace().toString())
            }

            Logger.log(LOG_TAG, "Mqtt connection instance ${this@MqttImplementation.client} " +
                    "status - ${this@MqttImplementation.client?.isConnected} \n---------- \n")

        }
    }

    override fun publish(topic: String, msg: String) {
        Logger.log(LOG_TAG, "Mqtt publish(Send Message) , topic : $topic \n server uri: ${this.client?.serverURI}")

        // The check runs on the caller's thread before launching; a Paho failure inside the
        // coroutine lands in the catch and is reported as MQTT_EXCEPTION.
        if (this@MqttImplementation.client?.isConnected == true) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val message =  MqttMessage()
                    val bytes = msg.toByteArray(Charsets.UTF_8)
                    message.setPayload(bytes)
                    message.setId(109)
                    // QoS and the retained flag come from the config and are the same for every
                    // message.
                    message.setQos(mqttConfig.publishQOS)
                    message.setRetained(mqttConfig.isMessageRetained)

                    this@MqttImplementation.client?.publish(topic, message)
                    analytics.published()
                } catch (e: MqttException) {
                    analytics.publishFailed()
                    callback?.onStatus(SdkStatus.MQTT_EXCEPTION, e.message)
                    Logger.log(LOG_TAG, "Mqtt Publish: exception -> ${e.message}")
                    ExceptionLogger.logException(e)
                }
            }
        } else {
            analytics.publishClientNotConnected()
            callback?.onStatus(SdkStatus.CLIENT_NOT_CONNECTED, NOT_CONNECTED_MESSAGE)
        }
    }

    /**
     * Checks the connection inside the coroutine and does nothing when not connected, with no
     * CLIENT_NOT_CONNECTED status as publish and subscribe send.
     */
    override fun unsubscribe(subscriptionTopic: String) {
        Logger.log(LOG_TAG, "Mqtt subscribe -> unSubscribe - $subscriptionTopic \n-----------------\n")

        CoroutineScope(Dispatchers.IO).launch {
            if (this@MqttImplementation.client?.isConnected == true) {
                try {
                    this@MqttImplementation.client?.unsubscribe(subscriptionTopic)
                    analytics.unsubscribed()
                } catch (mqttException: MqttException) {
                    analytics.unsubscribeFailed()
                    Logger.log(LOG_TAG, "Mqtt UnSubscribe: exception -> ${mqttException.localizedMessage}")
                    ExceptionLogger.logException(mqttException)
                }
            }
        }
    }

    /**
     * Relies on Paho passing an MqttToken here; its internalTok supplies the topics, completion
     * state, message id and message that are reported and logged. The action listener set on it
     * only logs.
     */
    override fun deliveryComplete(token: IMqttDeliveryToken?) {
        analytics.deliveryComplete()

        val mqttToken = token as MqttToken

        mqttToken.internalTok.setActionCallback(object : IMqttActionListener {
            override fun onFailure(asyncToken: IMqttToken?, exception: Throwable?) {
                Logger.log(LOG_TAG, "Delivery onFailure 2 : $asyncToken\n-------------\n")
            }

            override fun onSuccess(asyncToken: IMqttToken?) {
                Logger.log(LOG_TAG, "Delivery onSuccess 2 : $asyncToken\n-------------\n")
            }
        })


        // The callback receives the token's topics and whether the token is complete.
        callback?.onTokens(mqttToken.internalTok.topics, mqttToken.internalTok.isComplete)

        val messageId = mqttToken.internalTok.messageID
        val message = mqttToken.internalTok.message
        val tokenMessage = token.message

        Logger.log(LOG_TAG, "Mqtt deliveryComplete() $serverInfo token: ${mqttToken.internalTok} " +
                ",\n InternalTok message ID: $messageId \n InternalTok message : $message \n Token Message : $tokenMessage")
    }

    /**
     * Paho calls this after the first connection and after automatic reconnects, which the
     * reconnect flag tells apart. It clears the flag, reports the current state, and resets the
     * failure counter when connected.
     */
    override fun connectComplete(reconnect: Boolean, serverURI: String) {
        this.isConnecting.set(false)
        analytics.connectComplete()
        callback?.onConnectionChanged(this.client?.isConnected)
        handleConnectionFailed2(this.client?.isConnected)
        Logger.log(LOG_TAG, "Mqtt connectComplete() $serverInfo reconnect : $reconnect ," +
                "isConnected : ${this@MqttImplementation.client?.isConnected} , " +
                "isConecting : ${this@MqttImplementation.isConnecting}")
    }

    override fun subscribe(topic: String) {
        Logger.log(LOG_TAG, "Mqtt subscribe -> subscriptionTopic - $topic \n server uri: ${this@MqttImplementation.client?.serverURI}")
        if (this@MqttImplementation.client?.isConnected == true) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Every topic is subscribed with the single QoS from the config.
                    this@MqttImplementation.client?.subscribe(topic, mqttConfig.subscribeQOS)
                    analytics.subscribed()
                } catch (e: MqttException) {
                    analytics.subscribeFailed()
                    Logger.log(LOG_TAG, "Mqtt subscribe: exception -> ${e.message}")
                    callback?.onStatus(SdkStatus.MQTT_EXCEPTION, e.message)
                    ExceptionLogger.logException(e)
                }
            }
        } else {
            callback?.onStatus(SdkStatus.CLIENT_NOT_CONNECTED, NOT_CONNECTED_MESSAGE)
        }
    }

}
