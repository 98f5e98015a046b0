/*
 * Schedules branding changes on the main message queue. obtainBrandingMessage packs the next
 * message indices and two timestamps into a message. When that message is handled, the gap between
 * the timestamps becomes the delay before BrandingCallback fires.
 */
package yoda.rearch.core.rideservice.trackride.branding

import android.os.Bundle
import android.os.Handler
import android.os.Message

class BrandingMessageHandler(private val callback: BrandingCallback) : Handler() {

    interface BrandingCallback {
        fun onBrandingChanged(index: Int, subIndex: Int)
    }

    companion object {
        const val SCHEDULE_BRANDING_MESSAGE = 510
    }

    /**
     * Only builds the message; nothing is queued until the caller sends it through this handler.
     */
    fun obtainBrandingMessage(
        nextMessageIndex: Int,
        nextMessageSubIndex: Int,
        systemTimestamp: Long,
        messageTimestamp: Long
    ) : Message {
        val msg = obtainMessage(SCHEDULE_BRANDING_MESSAGE);
        val bundle =  Bundle()
        bundle.putInt("message_id", nextMessageIndex)
        bundle.putInt("sub_message_id", nextMessageSubIndex)
        bundle.putLong("sys_timestamp", systemTimestamp)
        bundle.putLong("msg_timestamp", messageTimestamp)
        msg.data= bundle
        return msg
    }

    override fun handleMessage(msg: Message) {
        if (msg.what == SCHEDULE_BRANDING_MESSAGE) {
            val data = msg.data
            val brandingMsgTimeStamp = data.getLong("msg_timestamp")
            val systemTimeStamp = data.getLong("sys_timestamp")
            // postDelayed reads this as milliseconds from the moment of handling. For example,
            // msg_timestamp 5000 and sys_timestamp 3000 fire the callback 2000 ms later, and a
            // diff of 0 fires it on the next loop.
            val diff = brandingMsgTimeStamp - systemTimeStamp

            // A missing message_id reads as -1; a missing sub_message_id reads as 0.
            val messageId = data.getInt("message_id", -1)
            val subMessageId = data.getInt("sub_message_id")

            // Messages whose time already lies in the past are dropped
            if (diff > -1) {
                postDelayed({ callback.onBrandingChanged(messageId, subMessageId) }, diff)
            }

        } else {
            super.handleMessage(msg)
        }
    }
}
