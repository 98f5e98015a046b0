/*
 * Outer JSON envelope whose message_info object Gson reads into MessageInfos, exposing just its
 * type; equals and hashCode delegate to that nested object, so two payloads match when their types
 * match, null included.
 */
package com.lorvinor.tracker

import com.google.gson.annotations.SerializedName

class MessagePayload {
    @SerializedName("message_info")
    private var messageInfo: MessageInfos? = null

    fun getMessageInfo() = messageInfo

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessagePayload) return false
        if (messageInfo != other.messageInfo) return false
        return true
    }

    override fun hashCode(): Int {
        return messageInfo?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "MessagePayload(messageInfo=$messageInfo)"
    }
}
