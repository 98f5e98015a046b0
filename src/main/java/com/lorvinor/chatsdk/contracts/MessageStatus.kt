/*
 * Four delivery states, used as the status field of ChatTemplate.
 */
package com.lorvinor.chatsdk.contracts

enum class MessageStatus {

    SENDING,
    DELIVERED,
    RECEIVED,
    FAILED
}
