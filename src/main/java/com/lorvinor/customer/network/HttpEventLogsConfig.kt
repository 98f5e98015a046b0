/*
 * Gson model for the HTTP event log toggle read from remote config.
 */
package com.lorvinor.customer.network

import com.google.gson.annotations.SerializedName

data class HttpEventLogsConfig(
    @SerializedName("enable")
    val enableLogs: Boolean = false
)
