/*
 * Holds the deserialized result of a VPA availability check: whether the username and handle are
 * free, plus alternative suggestions.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

class VpaAvailability(
    @field:SerializedName("available") val isAvailable: Boolean,
    @field:SerializedName("username") val username: String,
    @field:SerializedName("handle") val handle: String,
    @field:SerializedName("suggestions") var suggestions: List<String>
) : RazorpayUpiResponse
