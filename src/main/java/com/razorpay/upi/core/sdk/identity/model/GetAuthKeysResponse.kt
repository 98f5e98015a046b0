/*
 * Holds a key code and an XML payload, with no SerializedName annotations.
 */
package com.razorpay.upi.core.sdk.identity.model

data class GetAuthKeysResponse(
  val keyCode: String,
  val xmlPayload: String
)
