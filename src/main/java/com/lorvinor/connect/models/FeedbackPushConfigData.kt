/*
 * Gson model for the push config flag, defaulting to false when absent.
 */
package com.lorvinor.connect.models

import com.google.gson.annotations.SerializedName

data class FeedbackPushConfigData (
    @SerializedName("enable_moengage_push")val enableMoengagePush:Boolean = false
)
