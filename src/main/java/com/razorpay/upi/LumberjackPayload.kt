package com.razorpay.upi

import android.content.Context
import com.google.gson.annotations.SerializedName

data class LumberjackPayload(
    @SerializedName("context")
    val context: PayloadContext,
    @SerializedName("key")
    val key: String,
    @SerializedName("events")
    var events: ArrayList<EventsItem>
) {
    // Copies the context and the event list so the copy can be serialized on its own
    fun deepCopy(): LumberjackPayload {
        // Only the list is new. The EventsItem objects are shared with the original, and copy() on
        // context is shallow.
        return LumberjackPayload(context.copy(), key, arrayListOf(*events.toTypedArray()))
    }

    companion object {
        /**
         * A fresh payload always starts with an empty event list.
         */
        fun default(key: String, mode: String, context: Context) : LumberjackPayload {
            return LumberjackPayload(
                PayloadContext.payloadContextInfo(mode, context),
                key,
            ArrayList()
            )
        }

    }


}
