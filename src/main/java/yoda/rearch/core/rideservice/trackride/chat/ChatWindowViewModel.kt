/*
 * Drives one booking's chat screen, holding the message adapter, the smart reply adapter and
 * LiveData for chat visibility, reply bar visibility and a count. loadChat sets driver details,
 * wires reply taps to sending and shows launch suggestions from the ChatViewModel's template. Each
 * message list update refreshes the adapter and count and replaces suggestions based on the newest
 * message. Typed or tapped text is recorded in analytics, then published through OlaChat inside
 * viewModelScope.
 */
package yoda.rearch.core.rideservice.trackride.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinor.chatsdk.OlaChat
import com.lorvinor.chatsdk.contracts.ChatTemplate
import com.lorvinor.chatsdk.contracts.MessageStatus
import com.lorvinor.customer.app.OLog
import kotlinx.coroutines.launch
import yoda.rearch.core.rideservice.trackride.chat.events.ChatAnalyticsHelper
import yoda.rearch.models.track.BookingMetaData
import yoda.rearch.models.track.ChatSuggestionMetaData
import yoda.rearch.models.track.ChatTemplateResponseModel
import yoda.rearch.models.track.MessageDetail

class ChatWindowViewModel(
    private val chatViewModel: ChatViewModel,
    val params: ChatFragment.Params
) : ViewModel() {
    private val chatAdapter = ChatAdapter()
    private val smartReplyAdapter = SmartReplyAdapter()
    private val visibleLiveData = MutableLiveData<Boolean>()
    private val smartReplyVisible = MutableLiveData<Boolean>()


    fun getChatAdapter(): ChatAdapter = chatAdapter

    /**
     * Pairs the booking id from params with a suggestion id; sendSmartReplyMessage reads that id
     * back as templateId for analytics and the outgoing message.
     */
    fun buildSuggestionMetaData(s: String?): ChatSuggestionMetaData {
        return ChatSuggestionMetaData(BookingMetaData(bookingId = params.bookingId), s)
    }

    private val unreadCount = MutableLiveData<Int>()

    fun getUnreadCount(): MutableLiveData<Int> = unreadCount
    fun getVisibleLiveData(): MutableLiveData<Boolean> {
        return visibleLiveData
    }

    internal fun getSmartReplyAdapter(): SmartReplyAdapter {
        return smartReplyAdapter
    }

    /**
     * The count is the adapter's total item count, not a separate tally of unread messages.
     */
    fun updateCounts() {
        visibleLiveData.value = true
        unreadCount.value = chatAdapter.itemCount
    }

    /**
     * Suggestions are chosen from the last message before the adapter gets the list; an empty list
     * leaves the current suggestions as they are.
     */
    fun onMessagesUpdated(list: List<ChatAdapter.ChatModel>) {
        if (list.isNotEmpty()) {
            val chatModel = list.last()
            // A last message with sent false is treated as from the driver, and its attachmentUrl
            // is used as the next steps key for suggestions.
            updateSmartReplies(
                !chatModel.sent,
                list.last().attachmentUrl
            )
        }
        chatAdapter.updateHistory(list)
        unreadCount.value = chatAdapter.itemCount

    }

    fun getSmartReplyVisible(): MutableLiveData<Boolean> {
        return smartReplyVisible
    }

    /**
     * Driver messages get suggestions from the template, next steps and booking state, with the
     * bar shown only if any exist; otherwise the bar is emptied and hidden.
     */
    private fun updateSmartReplies(fromDriver: Boolean, nextSteps: String?) {
        if (fromDriver) {
            smartReplyAdapter.items =
                SmartSuggestionProcessor.getSuggestions(
                    chatViewModel.templateResponse.value as ChatTemplateResponseModel?, nextSteps, params.bookingState
                )
            smartReplyVisible.value = !smartReplyAdapter.items.isEmpty()
        } else {
            smartReplyAdapter.items = ArrayList()
            smartReplyVisible.value = false
        }
    }

    /**
     * Every outgoing message is marked as sent by this side and starts in SENDING; both callers
     * pass the state "new".
     */
    private fun createMessage(userMessage: String, state: String, suggestionId: String?): ChatTemplate {
        return ChatTemplate(
            true,
            userMessage,
            MessageStatus.SENDING,
            suggestionId,
            state
        )
    }

    /**
     * Replies without text are dropped, and unlike sendOlaChatMessage this does not call
     * updateCounts afterwards.
     */
    private fun sendSmartReplyMessage(messageDetail: MessageDetail, data: ChatSuggestionMetaData?) {
        messageDetail.text?.let { text ->
            viewModelScope.launch {
                trackAnalytics(text, data?.templateId)
                val prepareMessage = createMessage(text, "new", data?.templateId)
                OlaChat.publishMessage(prepareMessage)

            }
        }
    }

    /**
     * Analytics are recorded before publishing, and updateCounts then marks the chat visible and
     * refreshes the count.
     */
    fun sendOlaChatMessage(
        userMessage: String,
        suggestionId: String?,
    ) {

        viewModelScope.launch {
            OLog.b("OlaChat_LOG sendOlaChatMessage $userMessage")
            trackAnalytics(userMessage, suggestionId)
            val prepareMessage =
                createMessage(userMessage, "new", suggestionId)
            OlaChat.publishMessage(prepareMessage)
            updateCounts()
        }

    }

    private fun trackAnalytics(message: String, suggestionId: String?) {
        ChatAnalyticsHelper.trackMessageSent(
            "chat_screen",
            message, suggestionId,
            params.bookingId,
            params.bookingState,
            params.crn,
        )
    }

    fun loadChat() {
        chatAdapter.setDriverName(chatViewModel.chatInfo?.metadata?.chatUid)
        chatAdapter.setDriverImageUrl(
            params.driverImageUrl
        )
        // Taps on replies without text do nothing; the reply's id travels on as the template id.
        smartReplyAdapter.onItemClick = { item ->
            if (item.text != null) {
                sendSmartReplyMessage(
                    item,
                    buildSuggestionMetaData(item.id),
                )
            }
        }
        // If the template has not loaded yet, null is passed to the processor; the resulting list
        // replaces the current suggestions.
        val suggestions = SmartSuggestionProcessor.getLaunchSuggestions(
            chatViewModel.templateResponse.value as ChatTemplateResponseModel?, params.bookingState, true
        )
        smartReplyVisible.value = !suggestions.isEmpty()
        OLog.e(
            "Chat : list size " + suggestions.size
        )
        smartReplyAdapter.items = suggestions
    }

    fun getChatViewModel(): ChatViewModel {
        return chatViewModel
    }


    /**
     * Reports a chat launch with the source, booking id, booking state and crn taken from params.
     */
    fun trackScreenView() {
        ChatAnalyticsHelper.logChatLaunched(
            params.source,
            params.bookingId,
            params.bookingState,
            params.crn
        )
    }
}
