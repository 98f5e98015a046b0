/*
 * Declares the Room data-access interface for the ChatMessage table, from which Room generates the
 * implementation. Its calls insert rows, skipping conflicting ones, watch one channel's rows as
 * Flows, and delete either every row or one channel's rows.
 */
package com.lorvinor.chatsdk.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

@Dao
interface ChatDao {
    /**
     * With IGNORE, an insert that collides on the primary key is skipped and returns -1; otherwise
     * it returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertMessage(chatMessage: ChatMessage) :Long

    @Query("SELECT * FROM ChatMessage WHERE channelId = :channelId")
    fun observeMessages(channelId: String) : Flow<List<ChatMessage>>

    /**
     * Room re-runs the query after any write to the table, so distinctUntilChanged drops lists
     * equal to the one before.
     */
    fun observeMessagesFlow(channelId: String): Flow<List<ChatMessage>> =
        observeMessages(channelId).distinctUntilChanged()

    @Query("DELETE FROM ChatMessage")
    fun deleteAll()

    @Query("DELETE FROM ChatMessage WHERE channelId = :channelId")
    fun deleteMessagesForChannel(channelId: String)

    /**
     * Runs the same query as observeMessages but without that duplicate filtering.
     */
    @Query("SELECT * FROM ChatMessage WHERE channelId =:channelId")
    fun observeChannelMessages(channelId: String): Flow<List<ChatMessage>>
}
