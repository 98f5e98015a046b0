/*
 * Pairs the ContentData parsed from the "positive" and "negative" JSON keys; either may be null.
 */
package com.lorvinor.customer.payments.models

import com.google.gson.annotations.SerializedName

data class DisclaimerTextsData (
       @SerializedName("positive")
        val positiveData: ContentData?,
       @SerializedName("negative")
        val negativeData: ContentData?
        )
