/*
 * Wraps the DAO for callers, running blocking writes and deletes on Dispatchers.IO. Reads return
 * Room's Flow, which runs its own queries off the caller's thread.
 */
package com.lorvinor.chatsdk.database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class ChatRepository(chatDatabase: ChatDatabase) {
    private val dao = chatDatabase.chatDao()

    suspend fun deleteAll() =  withContext(Dispatchers.IO) {
        dao.deleteAll()
    }

    /**
     * The tripId is matched against the channelId column.
     */
    suspend fun deleteAllMessagesForChannel(tripId: String) = withContext(Dispatchers.IO) {
        dao.deleteMessagesForChannel(tripId)
    }

    suspend fun getMessages(channelId: String) : Flow<List<ChatMessage>>
    {
        return dao.observeChannelMessages(channelId);
    }
    /**
     * Returns the new row id, or -1 when the insert was ignored.
     */
    suspend fun insertMessage(message: ChatMessage) = withContext(Dispatchers.IO) {
        dao.insertMessage(message)
    }
}
