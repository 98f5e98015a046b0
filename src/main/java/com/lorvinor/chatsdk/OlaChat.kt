/*
 * Runs a chat SDK as a single shared object that pairs an MQTT client with a local message
 * repository. init creates a coroutine scope and a ChatDatabase-backed repository. connect stores
 * the request and listener, initializes the MQTT SDK against an SSL URL and connects with a
 * MqttCallbacks instance, whose connection callback then subscribes to the sub topic. Incoming
 * payloads are parsed from JSON, saved as RECEIVED rows and forwarded to the listener, while
 * publishMessage serializes a payload, publishes it to the pub topic and stores a SENDING row. All
 * of this state lives in mutable fields, so init must come before the database calls and connect
 * before publishing, history or unsubscribing can do anything.
 */
package com.lorvinor.chatsdk

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lorvinor.chatsdk.contracts.ChatConnectionRequest
import com.lorvinor.chatsdk.contracts.ChatListener
import com.lorvinor.chatsdk.contracts.ChatTemplate
import com.lorvinor.chatsdk.contracts.ConnectionStatus
import com.lorvinor.chatsdk.contracts.EntityData
import com.lorvinor.chatsdk.contracts.MessageStatus
import com.lorvinor.chatsdk.contracts.MqttPayloadData
import com.lorvinor.chatsdk.database.ChatDatabase
import com.lorvinor.chatsdk.database.ChatMessage
import com.lorvinor.chatsdk.database.ChatRepository
import com.lorvinor.chatsdk.utils.SslUrlBuilder
import com.lorvinor.mqttola.config.MqttOptionalAttributes
import com.lorvinor.mqttola.contracts.MqttClient
import com.lorvinor.mqttola.contracts.SdkStatus
import com.lorvinor.mqttola.instance.MqttSdk
import com.lorvinor.mqttola.models.MqttCallback
import com.lorvinor.mqttola.models.MqttInitData
import com.lorvinor.mqttola.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import java.util.UUID

object OlaChat {

    /**
     * Set true in connect once initMqtt succeeds and false in closeConnection, so it records that
     * a connect was attempted, not that the broker accepted it.
     */
    private var connected = false
    /**
     * Only checkInitialized reads this flag, and it never blocks a call.
     */
    private var initialized = false
    private val logTag = "OlaChat_LOG"
    private var appContext: Context? = null
    private var scope: CoroutineScope? = null
    private var repository: ChatRepository? = null
    /**
     * Replaced on every connect and read later by the callbacks, payload building, subscribing,
     * history and unsubscribe; it stays null until connect is called.
     */
    private var connectRequest: ChatConnectionRequest? = null
    /**
     * Most MqttCallbacks methods read this field instead of their own constructor argument, so a
     * later connect redirects events from earlier callback instances as well.
     */
    private var chatHandler: ChatListener? = null

    /**
     * Created on first use in initMqtt or closeConnection, and the same instance is reused across
     * every connect and deInit cycle.
     */
    private val mqttSdk: MqttSdk by lazy {
        MqttSdk()
    }

    private var mqttClient: MqttClient? = null

    /** ------------------------------------------------------------------------------------------------ **/
    /** ------------------------------------- Called Once ------------------------------------------------ **/
    /** ------------------------------------------------------------------------------------------------ **/

    /**
     * Call this method once during the initialization of your application, such as in the onCreate method of your Application class.
     */
    fun init(appContext: Context) {
        Logger.log(logTag, "init()")
        this.appContext = appContext
        // SupervisorJob keeps one failed launch, such as a failing insert, from cancelling the
        // scope and every later save; calling init again replaces the scope without cancelling the
        // old one.
        scope = CoroutineScope(SupervisorJob())
        this.appContext?.let { context ->
            scope?.let { chatScope ->
                val db = ChatDatabase.getDatabase(context, chatScope)
                repository = ChatRepository(db)
            }
        }
        initialized = true
    }

    /**
     * Only logs an error and lets the caller continue, so before init the repository calls simply
     * do nothing because repository is null.
     */
    private fun checkInitialized(methodName: String) {
        if (!initialized) Log.e(logTag, "Olachat.init() must be called before $methodName")
    }

    /**
     * Only onStatus uses the chatListener passed in here; the other callbacks go through the
     * shared chatHandler field.
     */
    private class MqttCallbacks(val chatListener: ChatListener?) : MqttCallback {
        override fun onMessage(topic: String?, messagePayload: String?, timeStamp: Long) {
            var mqttPayloadData: MqttPayloadData? = null
            // A null or blank payload skips parsing and saving, but the listener still receives
            // onMessage with null data.
            if (messagePayload.isNullOrBlank().not()) {
                try {
                    mqttPayloadData = Gson().fromJson(messagePayload, MqttPayloadData::class.java)
                } catch (e: JsonSyntaxException) {
                    // The status is PAYLOAD_EXCEPTION, which toChatStatus reports as
                    // CONNECTION_FALSE; mqttPayloadData stays null, so nothing is saved.
                    chatHandler?.onStatusChange(SdkStatus.PAYLOAD_EXCEPTION.toChatStatus(), e.message)
                }
                mqttPayloadData?.let { payloadQ ->
                    scope?.launch {
                        // Topics and channel come from the current connectRequest rather than the
                        // topic argument, and the row is stamped with the broker timestamp and
                        // RECEIVED status.
                        val chatMessage = ChatMessage(
                            null,
                            payloadQ.message,
                            payloadQ.header,
                            connectRequest?.subTopic,
                            connectRequest?.pubTopic,
                            connectRequest?.channelId,
                            null,
                            false,
                            MessageStatus.RECEIVED,
                            timeStamp,
                            payloadQ.templateId,
                            payloadQ.state,
                            payloadQ.contentType,
                            payloadQ.url
                        )
                        saveMessage(chatMessage)
                    }
                }
            }
            Logger.log(logTag, "messageArrived")
            chatHandler?.onMessage(topic, mqttPayloadData, timeStamp)
        }

        override fun onError(cause: Throwable?) {
            Logger.log(logTag, "connectionLost")
            chatHandler?.onError(cause)
        }

        override fun onTokens(tokens: Array<String?>?, isComplete: Boolean) {
            Logger.log(logTag, "deliveryComplete-$isComplete")
            // The cast only changes the declared element type, so any null entries are passed
            // through as they are.
            chatHandler?.onTokens(tokens as Array<String>?, isComplete)
        }

        override fun onConnectionChanged(isConnected: Boolean?) {
            Logger.log(logTag, "connection completed- $isConnected")
            // A null value counts as disconnected, and every confirmed connection, including a
            // reconnection, triggers a fresh subscribe.
            if (isConnected == true) {
                chatHandler?.onStatusChange(
                    SdkStatus.CONNECTION_TRUE.toChatStatus(),
                    "connection completed"
                )
                subscribeToTopics()
            } else chatHandler?.onStatusChange(
                SdkStatus.CONNECTION_FALSE.toChatStatus(),
                "connection is false Please try again"
            )
        }

        override fun onStatus(status: SdkStatus, message: String?) {
            chatListener?.onStatusChange(status.toChatStatus(), message)
        }
    }

    /**
     * Returns null when connect has not stored a request or serialization throws; each call
     * generates a new UUID and reads the current time.
     */
    private fun buildPayloadJson(message: String?, header: String?, state: String?, templateId: String?, contentType: String?, url: String?): String? {
        connectRequest?.let {
            val mqttPayloadData = MqttPayloadData(
                EntityData(it.sender.entityType, it.sender.entityValue, "android"),
                templateId,
                state,
                UUID.randomUUID().toString(),
                it.channelId,
                it.clientId,
                message,
                header,
                System.currentTimeMillis(),
                contentType,
                url
            )
            try {
                return Gson().toJson(mqttPayloadData)
            } catch (e: JsonSyntaxException) {
                Logger.log(logTag, "Mqtt Publish: exception -> ${e.message}")
                chatHandler?.onStatusChange(SdkStatus.PAYLOAD_EXCEPTION.toChatStatus(), e.message)
            }
        }
        return null
    }

    /**
     * Returns false without touching the SDK when host or clientId is blank; appContext is null
     * here if init was skipped.
     */
    private fun initMqtt(connectRequest: ChatConnectionRequest) : Boolean{
        Logger.log(logTag, "initMQTT")
        if (connectRequest.host.isNullOrBlank() || connectRequest.clientId.isNullOrBlank()) return false
        mqttSdk.init(
            MqttInitData(
                SslUrlBuilder.toSslUrl(connectRequest.host),
                connectRequest.clientId,
                null,
                MqttOptionalAttributes("chat_mqtt")
            ),
            appContext
        )
        // Cached so that publish, subscribe and close all act on the client created by this init.
        mqttClient = mqttSdk.getInstance()
        return true
    }

    /**
     * True only when all six fields are non-blank; with a null request each safe call yields null,
     * isNullOrBlank is true, and the result is false.
     */
    private fun hasRequiredFields() =
        !connectRequest?.pubTopic.isNullOrBlank() && !connectRequest?.subTopic.isNullOrBlank() && !connectRequest?.sender?.entityType.isNullOrBlank() && !connectRequest?.sender?.entityValue.isNullOrBlank() && !connectRequest?.channelId.isNullOrBlank() && !connectRequest?.clientId.isNullOrBlank()

    /**
     * Reports CLIENT_NOT_CONNECTED when the client is missing or disconnected, and INVALID_PARAMS
     * when it is connected but the sub topic is blank.
     */
    private fun subscribeToTopics() {
        Logger.log(logTag, "subscribe:${mqttClient?.isConnected()}")
        if (mqttClient?.isConnected() == true) {
            val subTopic = connectRequest?.subTopic
            if (!subTopic.isNullOrBlank()) {
                mqttClient?.subscribe(subTopic)
            } else chatHandler?.onStatusChange(
                SdkStatus.INVALID_PARAMS.toChatStatus(),
                "Connection failed : Invalid params"
            )
        } else chatHandler?.onStatusChange(
            SdkStatus.CLIENT_NOT_CONNECTED.toChatStatus(),
            "Client not connected"
        )
    }

    /**
     * Every status other than CONNECTION_TRUE, including INVALID_PARAMS and CLIENT_NOT_CONNECTED,
     * becomes CONNECTION_FALSE, so listeners can tell these apart only by the message text.
     */
    fun SdkStatus.toChatStatus() = when (this) {
        SdkStatus.CONNECTION_TRUE -> ConnectionStatus.CONNECTION_TRUE
        else -> ConnectionStatus.CONNECTION_FALSE
    }

    /** ------------------------------------------------------------------------------------------------ **/
    /** ------------------------------------- Database ------------------------------------------------ **/
    /** ------------------------------------------------------------------------------------------------ **/

    suspend fun deleteAllChatMessages() {
        checkInitialized("deleteAllChatMessages()")
        repository?.deleteAll()
    }

    suspend fun deleteAllMessagesForChannel(channelId: String) {
        checkInitialized("deleteAllMessagesForChannel()")
        repository?.deleteAllMessagesForChannel(channelId)
    }

    /**
     * Returns null when no channel id was stored by connect or the repository is missing.
     */
    suspend fun loadChatHistory(): Flow<List<ChatMessage>>? {
        checkInitialized("loadChatHistory()")
        val channelId = connectRequest?.channelId
        Logger.log(
            logTag,
            "loadChatHistory: Connection : ${mqttClient?.isConnected()} , channel id : $channelId"
        )
        return if (!channelId.isNullOrBlank()) {
            repository?.getMessages(channelId)
        } else null
    }


    /**
     * Checks run in order: connection, then the required fields, then a non-blank payload; for
     * example, a request with a blank subTopic gets INVALID_PARAMS and nothing is published.
     */
    suspend fun publishMessage(message: ChatTemplate) {
        checkInitialized("publishMessage()")
        Logger.log(logTag, "publishMessage- isConnected-${mqttClient?.isConnected()}")
        if (mqttClient?.isConnected() == true) {
            if (hasRequiredFields())
            {
                var payload: String?
                val chatMessage = ChatMessage(
                    "",
                    message.message,
                    message.header,
                    connectRequest?.subTopic,
                    connectRequest?.pubTopic,
                    connectRequest?.channelId,
                    "MICRO",
                    true,
                    MessageStatus.SENDING,
                    System.currentTimeMillis(),
                    message.templateId,
                    message.state,
                    message.contentType,
                    message.url
                )
                payload = buildPayloadJson(message.message, message.header, message.state, message.templateId, message.contentType, message.url)
                if (!payload.isNullOrBlank()) {
                    // hasRequiredFields already confirmed pubTopic is non-blank, so the non-null
                    // assertion holds; the row is saved only after publish returns.
                    mqttClient?.publish(connectRequest?.pubTopic!!, payload)
                    saveMessage(chatMessage)
                } else {
                    Logger.log(logTag, "Mqtt Publish: Provide valid ChatConnectionRequest data")
                }

            }
            else
            {
                chatHandler?.onStatusChange(
                    SdkStatus.INVALID_PARAMS.toChatStatus(),
                    "Connection failed : Invalid params"
                )
            }
        } else {
            chatHandler?.onStatusChange(
                SdkStatus.CLIENT_NOT_CONNECTED.toChatStatus(),
                "Client not connected"
            )
        }
    }

    suspend fun saveMessage(message: ChatMessage) {
        checkInitialized("saveMessage()")
        repository?.insertMessage(message)
    }

    /**
     * The stored connectRequest and chatHandler are kept, so loadChatHistory and unsubscribe still
     * see the old channel and topics after closing.
     */
    fun closeConnection() {
        checkInitialized("closeConnection()")
        connected = false
        mqttClient?.closeConnection()
        mqttSdk.deInit()
        mqttClient = null
    }

    fun connect(connectRequest: ChatConnectionRequest?, chatHandler: ChatListener?) {
        checkInitialized("Connect()")
        // Both values are stored before any validation, so a null request clears the previous one
        // and the method returns without any status callback.
        this.connectRequest = connectRequest
        this.chatHandler = chatHandler
        connectRequest?.let { connectRequest ->
            val connectMqtt = initMqtt(connectRequest)
            Logger.log(logTag, "connectMqtt")
            if (connectMqtt) {
                connected = true
                // uid and code are checked only after initMqtt, so the SDK is initialized and
                // connected is true even when this branch rejects the request.
                if (connectRequest.uid.isNullOrBlank() || connectRequest.code.isNullOrBlank()) this.chatHandler?.onStatusChange(
                    SdkStatus.INVALID_PARAMS.toChatStatus(),
                    "Connection failed : Invalid params"
                ) else mqttClient?.connect(connectRequest.uid, connectRequest.code, MqttCallbacks(chatHandler))
            } else this.chatHandler?.onStatusChange(
                SdkStatus.INVALID_PARAMS.toChatStatus(),
                "Connection failed : Invalid params"
            )
        }
    }

    /** ------------------------------------------------------------------------------------------------ **/
    /** ------------------------------------- Debug Tools ---------------------------------------------- **/
    /** ------------------------------------------------------------------------------------------------ **/

    /**
     * Enable/disable logs
     */
    fun enableLog(enableLog: Boolean) {
        // Logged at error level regardless of the flag, so switching logging off is still
        // recorded.
        Log.e(logTag, "Log Enabled $enableLog")
        Logger.setEnabled(enableLog)
    }

    /** ------------------------------------------------------------------------------------------------ **/
    /** ------------------------------------- Extra Methods  ------------------------------------------------ **/
    /** ------------------------------------------------------------------------------------------------ **/

    fun unsubscribe() {
        // Both topics must be non-blank before either is unsubscribed; a null mqttClient makes
        // both calls do nothing without any status report.
        checkInitialized("unsubscribe()")
        val pubTopic = connectRequest?.pubTopic
        val subTopic = connectRequest?.subTopic
        if (!pubTopic.isNullOrBlank() && !subTopic.isNullOrBlank()) {
            mqttClient?.unsubscribe(pubTopic)
            mqttClient?.unsubscribe(subTopic)
        } else {
            chatHandler?.onStatusChange(
                SdkStatus.INVALID_PARAMS.toChatStatus(),
                "Connection failed : Invalid params"
            )
        }
    }
}
