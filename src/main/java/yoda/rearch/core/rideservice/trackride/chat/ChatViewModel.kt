/*
 * Holds the chat state behind a ride's track screen. Whether chat is enabled comes from a mediator
 * that combines the chat SDK's connection flag with ride eligibility. Eligibility and the
 * connection settings both come from the ChatInfo passed to initChat or updateChatInfo. subscribe
 * builds a connection request from that metadata and gives the SDK a listener, whose callbacks
 * post incoming messages and connection events to LiveData. Chat info must be set before
 * subscribe, or buildChatConfig returns null and no connection is made.
 */
package yoda.rearch.core.rideservice.trackride.chat

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorvinor.chatsdk.OlaChat
import com.lorvinor.chatsdk.contracts.ChatConnectionRequest
import com.lorvinor.chatsdk.contracts.ChatListener
import com.lorvinor.chatsdk.contracts.ChatTemplate
import com.lorvinor.chatsdk.contracts.ConnectionStatus
import com.lorvinor.chatsdk.contracts.MqttPayloadData
import com.lorvinor.chatsdk.contracts.Sender
import com.lorvinor.customer.app.OLog
import kotlinx.coroutines.launch
import yoda.extensions.valueOrDefault
import yoda.rearch.core.OlaViewModel
import yoda.rearch.core.arch.Event
import yoda.rearch.core.rideservice.trackride.TrackRideNavigator
import yoda.rearch.core.rideservice.trackride.chat.events.ChatAnalyticsHelper
import yoda.rearch.models.track.ChatInfo
import yoda.rearch.models.track.ChatTemplateResponseModel

class ChatViewModel : OlaViewModel() {

    /**
     * Set by callers; these three ids are sent to analytics with each incoming message.
     */
    var rideId: String? = null
    var bookingId: String? = null
    var tripId: String? = null
    /**
     * Written only by updateChatInfo and updateChatInfoWithNavigation, and read by buildChatConfig
     * when subscribing.
     */
    var chatInfo: ChatInfo? = null
        private set
    private var navigationEvent: TrackRideNavigator.TrackRideActionListener? = null
    /**
     * Created lazily by getMessages; always reach it through that method.
     */
    private var messageData: MutableLiveData<MqttPayloadData>? = null

    private val logTag = "OLA_CHAT"

    // Template Response
    val templateResponse = MutableLiveData<ChatTemplateResponseModel>()

    // whether chat is allowed for the current ride
    val chatWhitelisted = MutableLiveData<Boolean>()
    val chatAvailable = MutableLiveData<Boolean>()

    // is chat sdk connected
    private val chatSdkConnected = MutableLiveData<Boolean>()

    /**
     * Each emission from either source recomputes the result using the other source's current
     * value, which counts as false until it has one. For example, whitelisting the ride before the
     * SDK reports gives false.
     */
    private val chatEnabled = MediatorLiveData<Boolean>().also { mediator ->
        mediator.addSource(chatSdkConnected) { isChatSdkConnected ->
            updateChatEnabled(isChatSdkConnected, chatWhitelisted.valueOrDefault(false))
        }
        mediator.addSource(chatWhitelisted) { isChatWhitelisted ->
            updateChatEnabled(chatSdkConnected.valueOrDefault(false), isChatWhitelisted)
        }
    }

    fun getChatEnabledLive(): MediatorLiveData<Boolean> {
        return chatEnabled
    }

    /**
     * Chat is enabled only when both inputs are true.
     */
    private fun updateChatEnabled(isChatSdkConnected: Boolean, isChatWhitelisted: Boolean) {
        chatEnabled.value = isChatSdkConnected && isChatWhitelisted
        OLog.e("Chat : CHAT ENABLED : ${chatEnabled.value} | isChatSdkConnected $isChatSdkConnected | isChatWhitelisted $isChatWhitelisted")
    }

    /**
     * Creates the LiveData on the first call and returns that same instance afterwards, so
     * observers and onMessage share it.
     */
    fun getMessages(): MutableLiveData<MqttPayloadData> {
        if (messageData == null) {
            messageData = MutableLiveData()
        }
        return messageData ?: MutableLiveData()
    }

    /**
     * Each status change is wrapped in an Event. Changes that arrive while nothing observes are
     * dropped, not replayed later.
     */
    val connectionEvents: MutableLiveData<Event<Boolean>> = MutableLiveData()

    // Set to true when the chat screen should close
    val closeChatEvent = MutableLiveData<Boolean>()

    // Whether the chat is open; the track screen behind it is hidden from accessibility services meanwhile
    val accessibilityState = MutableLiveData<Boolean>()

    // Drops the last message and closes the chat connection
    fun clearChat() {
        // Uses setValue, so this must run on the main thread.
        getMessages().value = null
        connect()
    }

    // Drops the last message; the connection stays as it is
    fun clearMessages() {
        getMessages().value = null
    }

    /**
     * Detaches both mediator sources when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        chatEnabled.removeSource(chatSdkConnected)
        chatEnabled.removeSource(chatWhitelisted)
    }

    fun initChat(
        isChatEnabled: Boolean,
        chatInfo: ChatInfo?
    ) {
        updateChatInfo(isChatEnabled, chatInfo, false)
    }

    /**
     * Uses setValue, so it must be called on the main thread. The assignment immediately makes
     * chatEnabled recompute.
     */
    fun updateChatInfo(
        isChatEnabled: Boolean,
        chatInfo: ChatInfo?,
        isFromSmartReply: Boolean
    ) {
        val isWhiteListed = isChatEligible(isChatEnabled, chatInfo)
        this.chatWhitelisted.value = isWhiteListed
        this.chatInfo = chatInfo
    }

    fun updateChatInfoWithNavigation(
        isChatEnabled: Boolean,
        chatInfo: ChatInfo?,
        navigationEvent: TrackRideNavigator.TrackRideActionListener?
    ) {
        val isWhiteListed = isChatEligible(isChatEnabled, chatInfo)
        this.chatWhitelisted.value = isWhiteListed
        this.chatInfo = chatInfo
        this.navigationEvent = navigationEvent
    }

    /**
     * Runs in viewModelScope, so the publish is cancelled if the ViewModel is cleared first.
     */
    fun publishMessage(chatTemplate: ChatTemplate) {
        viewModelScope.launch {
            OlaChat.publishMessage(chatTemplate)
        }
    }

    /**
     * Passed to the SDK in subscribe. Its callbacks use postValue, which works from any thread.
     */
    private val chatListener = object : ChatListener {
        override fun onError(cause: Throwable?) {
            OLog.e(logTag, "connectionLost")
        }

        override fun onTokens(tokens: Array<String>?, complete: Boolean) {
            OLog.e(logTag, "deliveryComplete $complete")
        }

        // Mqtt Connection status Callback
        override fun onStatusChange(status: ConnectionStatus, msg: String?) {
            OLog.e(logTag, "onConnectionMessage $msg- status - $status")
            if (connectionEvents.hasObservers()) {
                connectionEvents.postValue(Event(status == ConnectionStatus.CONNECTION_TRUE))
            }
        }

        // callback for chat message data
        override fun onMessage(topic: String?, message: MqttPayloadData?, qos: Long) {
            OLog.e(logTag, "messageArrived --  " + message?.message)
            // postValue coalesces updates: if several messages arrive before the main thread runs,
            // observers see only the last one.
            getMessages().postValue(message)
            ChatAnalyticsHelper.trackMessageSent(
                message?.message,
                message?.templateId,
                "trackride",
                tripId,
                bookingId,
                rideId
            )
        }
    }

    private fun isChatEligible(
        chatEnabled: Boolean,
        chatInfo: ChatInfo?
    ): Boolean {
        // Needs the flag and a non-blank chatUid. Null info, null metadata, or a uid such as "  "
        // all give false.
        return (chatEnabled && chatInfo?.metadata?.chatUid?.isNotBlank() == true)
    }

    // Unsubscribes and closes the chat connection
    fun connect() {
        val olaChat = OlaChat
        olaChat.unsubscribe()
        olaChat.closeConnection()
    }

    //Subscribe to chat topic to receive the messages
    fun subscribe() {
        // Does nothing when no config can be built.
        buildChatConfig()?.let {
            OlaChat.connect(it, chatListener)
        }
    }

    /**
     * Returns null when chatInfo, its metadata or chatHost is null. return@run leaves the block
     * before any request is built. Other fields pass through as they are, nulls included.
     */
    private fun buildChatConfig() =
        chatInfo?.metadata?.run {
            ChatConnectionRequest(
                host = chatHost ?: return@run null,
                uid = chatUid,
                code = chatCode,
                pubTopic = chatPubTopic,
                subTopic = chatSubTopic,
                channelId = chatInfo?.chatChannelId,
                clientId = chatClientId,
                sender = Sender(chatSender?.entityType, chatSender?.entityValue)
            )
        }
}
