/*
 * Holds one delivery offer as Gson reads it; every field is nullable, so a key missing from the
 * JSON leaves that field null.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

/**
 * FoodWidgetResponseItem.toFoodTrayItem reads only deliveryText; expiryDate and maxDiscount stay
 * raw strings, unlike the typed numbers in OlaOffer.
 */
data class DeliveryOffer(

  @SerializedName("deliveryText")
  val deliveryText: String? = null,

  @SerializedName("expiry_date")
  val expiryDate: String? = null,

  @SerializedName("max_discount")
  val maxDiscount: String? = null,

  @SerializedName("type")
  val type: String? = null,

  @SerializedName("value")
  val value: Double? = null
)
