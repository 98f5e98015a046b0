/*
 * Holds an offer whose numbers are typed: expiryDate parses as Long, and maxDiscount and value as
 * Double, unlike the string fields of DeliveryOffer.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

data class OlaOffer(

  @SerializedName("expiry_date")
  val expiryDate: Long? = null,

  @SerializedName("description")
  val description: String? = null,

  @SerializedName("max_discount")
  val maxDiscount: Double? = null,

  @SerializedName("olaOfferText")
  val olaOfferText: String? = null,

  @SerializedName("type")
  val type: String? = null,

  @SerializedName("value")
  val value: Double? = null
)
