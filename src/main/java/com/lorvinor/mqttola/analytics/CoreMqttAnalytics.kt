/*
 * Each event method raises that event's counter under a lock on the map, then logs the name with
 * its new total. For example, the third connectionLost logs "connection_lost #3". Counts last as
 * long as the instance, and countOf reads them under the same lock.
 */
package com.lorvinor.mqttola.analytics

import com.lorvinor.mqttola.utils.Logger

/**
 * Counts the connection's lifecycle events, and logs each one with the count so far.
 */
internal class CoreMqttAnalytics {
    /**
     * An event string missing from the map counts as zero.
     */
    private val counts = HashMap<String, Int>()

    fun clientInitialized() = track("client_initialized")
    fun clientInitFailed() = track("client_init_failed")
    fun connectInitiated() = track("connect_initiated")
    fun connectFailed() = track("connect_failed")
    fun connectComplete() = track("connect_complete")
    fun connectionLost() = track("connection_lost")
    fun connectionClosed() = track("connection_closed")
    fun closeConnectionFailed() = track("close_connection_failed")
    fun messageArrived() = track("message_arrived")
    fun deliveryComplete() = track("delivery_complete")
    fun published() = track("published")
    fun publishFailed() = track("publish_failed")
    fun publishClientNotConnected() = track("publish_client_not_connected")
    fun subscribed() = track("subscribed")
    fun subscribeFailed() = track("subscribe_failed")
    fun unsubscribed() = track("unsubscribed")
    fun unsubscribeFailed() = track("unsubscribe_failed")

    /**
     * How many times the event has happened on this connection.
     */
    fun countOf(event: String): Int = synchronized(counts) { counts[event] ?: 0 }

    private fun track(event: String) {
        // Incrementing and reading the total in one block gives two threads tracking the same
        // event distinct numbers. Logging stays outside the lock.
        val count = synchronized(counts) {
            val next = (counts[event] ?: 0) + 1
            counts[event] = next
            next
        }
        // Counting happens even while Logger is disabled; only the log line is skipped.
        Logger.log(TAG, "$event #$count")
    }

    private companion object {
        const val TAG = "MqttAnalytics"
    }
}
