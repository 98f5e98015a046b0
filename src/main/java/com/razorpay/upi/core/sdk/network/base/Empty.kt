/*
 * Data class wrapping one private optional value of any type, which defaults to null.
 */
package com.razorpay.upi.core.sdk.network.base

data class Empty(private val value: Any? = null)
