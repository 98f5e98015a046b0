/*
 * Entity type and value pair, the required sender of ChatConnectionRequest.
 */
package com.lorvinor.chatsdk.contracts

data class Sender(val entityType: String?,
                  val entityValue: String?)
