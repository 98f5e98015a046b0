/*
 * An event with its properties and timestamp for Gson; the companion's shared defaultProperties
 * must be set before it is read, which isDefaultPropertiesInitialized checks.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class EventsItem(
  @SerializedName("event")
  val event: String,
  @SerializedName("properties")
  val properties: HashMap<String, Any>,
  @SerializedName("timestamp")
  val timestamp: String,
) {
  companion object {
    
    lateinit var defaultProperties: Properties2

    fun isDefaultPropertiesInitialized(): Boolean {
      return (::defaultProperties.isInitialized)
    }

  }
}
