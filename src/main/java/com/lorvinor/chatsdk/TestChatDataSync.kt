/*
 * Holds only a fixed log tag and a mutable counter that starts at one.
 */
package com.lorvinor.chatsdk

class TestChatDataSync {
    private val logTag = "MQTT_LOG"
    private var counter = 1
}
