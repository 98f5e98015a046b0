package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

/**
 * Each value defaults to 0, which isValid rejects, so any one left unset makes the instance
 * invalid.
 */
data class BgLoc(@SerializedName("end") val span: Long = 0,
                 @SerializedName("long_poll") val pollPeriod: Long = 0,
                 @SerializedName("short_poll_end") val freqSpan: Long = 0,
                 @SerializedName("short_poll") val freqPollPeriod: Long = 0) : Validatable {

    // All values must be set, and the frequent polling span/period must be shorter than the regular ones.
    override fun isValid(): Boolean =
                span != 0L &&
                pollPeriod != 0L &&
                freqSpan != 0L &&
                freqPollPeriod != 0L &&
                freqSpan < span &&
                freqPollPeriod < pollPeriod

}
