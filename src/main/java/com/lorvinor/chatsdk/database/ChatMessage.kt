/*
 * Defines one stored chat message, a row of the ChatMessage table. An id of 0 tells Room to
 * generate a new key on insert, so fresh messages use the secondary constructor, which passes 0
 * for the id. Being a data class, equality covers every field, id and the var fields included, and
 * the DAO's duplicate filtering relies on that equality.
 */
package com.lorvinor.chatsdk.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorvinor.chatsdk.contracts.MessageStatus

/**
 * With no table name given, the table is named ChatMessage, matching the DAO queries. A row whose
 * channelId is null never matches a channelId equality query.
 */
@Entity
data class ChatMessage(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val messageId: String?,
    val message: String?,
    val header: String?,
    val subTopicId: String?,
    val pubTopicId: String?,
    val channelId: String?,
    val carCategory: String?,
    val isSender: Boolean,
    val status: MessageStatus,
    val createdAt: Long,
    var templateId: String? = null,
    var state: String? = null,
    var contentType: String? = null,
      var url: String? = null
)
{
    // Secondary constructor for creating instances without an id
    constructor(
        messageId: String?,
        message: String?,
        header: String?,
        subTopicId: String?,
        pubTopicId: String?,
        channelId: String?,
        carCategory: String?,
        isSender: Boolean,
        status: MessageStatus,
        createdAt: Long,
        templateId: String? = null,
        state: String? = null,
        contentType: String? = null,
        url: String? = null ,
    ) : this(
        id = 0, // Default value for id
        messageId = messageId,
        message = message,
        header = header,
        subTopicId = subTopicId,
        pubTopicId = pubTopicId,
        channelId = channelId,
        carCategory = carCategory,
        isSender = isSender,
        status = status,
        createdAt = createdAt,
        templateId = templateId,
        state = state,
        contentType = contentType,
        url = url
    )
}
