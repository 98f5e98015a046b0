package com.lorvinor.chatsdk.contracts

/**
 * Public type and value pair like EntityData's; both fields may be null.
 */
data class Sender(val entity_type: String?,
                  val entity_value: String?)
