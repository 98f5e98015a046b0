/*
 * Holds one mutable token; as a data class it compares by that token.
 */
package com.razorpay.upi.model

data class Session(var token: String)
