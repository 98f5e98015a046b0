package com.lorvinor.chatsdk.contracts

/**
 * Every field except sender may be null; sender itself is non-null but its fields are nullable.
 */
data class ChatConnectionRequest(val host: String?,
                                 val uid: String?,
                                 val code: String?,
                                 val pub_topic: String?,
                                 val sub_topic: String?,
                                 val channel_id: String?,
                                 val client_id: String?,
                                 val sender: Sender)
