/*
 * Reads only the type key of a message_info JSON object; equality, hash and text form all depend
 * on that one field, with a null type hashing to 0.
 */
package com.lorvinor.tracker

import com.google.gson.annotations.SerializedName

class MessageInfos {
    @SerializedName("type")
    private var type: String? = null

    fun getType() = type

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageInfos) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int {
        return type?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "MessageInfos(type=$type)"
    }
}
