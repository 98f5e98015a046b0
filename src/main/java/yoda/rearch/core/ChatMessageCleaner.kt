/*
 * Deletes stored chat messages, either all of them or one channel's, by launching the chat call in
 * the given ViewModel's scope, so the coroutine is cancelled when that ViewModel is cleared.
 */
package yoda.rearch.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinor.chatsdk.OlaChat
import kotlinx.coroutines.launch

object ChatMessageCleaner {
    fun deleteAllChatMessages(
        viewModel: ViewModel
    ) {
        viewModel.viewModelScope.launch {
            OlaChat.deleteAllChatMessages()
        }
    }

    fun deleteAllChatMessagesForChannel(
        viewModel: ViewModel,
        channelId: String
    ) {
        viewModel.viewModelScope.launch {
            OlaChat.deleteAllMessagesForChannel(channelId)
        }
    }
}
