/*
 * Groups the two offers on a strip; toFoodTrayItem reads only the delivery offer's text.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

data class OfferStrip(

  @SerializedName("ola_offer")
  val olaOffer: OlaOffer? = null,

  @SerializedName("delivery_offer")
  val deliveryOffer: DeliveryOffer? = null
)
