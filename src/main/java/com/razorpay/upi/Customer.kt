/*
 * Holds an optional customer id that Gson maps to and from the "id" key.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class Customer(
    @SerializedName("id")
    val id: String? = null,
)
