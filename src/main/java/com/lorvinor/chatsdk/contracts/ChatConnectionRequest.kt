/*
 * Immutable value holding a host, identifiers, publish and subscribe topic names and a sender;
 * every field except sender accepts null.
 */
package com.lorvinor.chatsdk.contracts

data class ChatConnectionRequest(val host: String?,
                                 val uid: String?,
                                 val code: String?,
                                 val pubTopic: String?,
                                 val subTopic: String?,
                                 val channelId: String?,
                                 val clientId: String?,
                                 val sender: Sender)
