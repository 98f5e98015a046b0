/*
 * Logs a chat message at error level, prefixed with "Chat : ".
 */
package yoda.extensions

import com.lorvinor.customer.app.OLog

fun logChatMessage(message: String) {
    OLog.e("Chat : ".plus(message))
}
