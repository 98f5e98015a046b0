/*
 * Gson-mapped entity description whose three fields bind to snake_case JSON keys; being private,
 * they have no getters outside the class.
 */
package com.lorvinor.chatsdk.contracts

import com.google.gson.annotations.SerializedName

data class EntityData(@SerializedName("entity_type")
                      private val entityType: String?,
                      @SerializedName("entity_value")
                      private val entityValue: String?,
                      @SerializedName("os_type")
                      private val osType: String?)
