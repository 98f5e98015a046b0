/*
 * Gson-mapped record of whether an ATM PIN is set and its length.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class Atmpin(@SerializedName("set") val set: Boolean? = null, @SerializedName("length") val length: Int? = null)
