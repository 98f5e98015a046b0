/*
 * Holds a Gson-mapped flag for reward eligibility and an optional list of rewards.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class CustomerReward(
    @SerializedName("eligible")
    val eligible: Boolean = false,
    @SerializedName("rewards")
    val rewards: List<Reward>? = null
)
