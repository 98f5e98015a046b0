/*
 * Wraps one food widget entry, pairing display data with ONDC post parameters, and turns it into
 * the tray item the widget renders. toFoodTrayItem copies uiData fields one to one and calls
 * restrauntId to build the restaurant id from the static params.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName
import yoda.extensions.blankToNA
import yoda.rearch.core.discoverycards.FoodWidgetTemplate.UiModel.FoodTrayItem

data class FoodWidgetResponseItem(

  @SerializedName("uiData")
  val uiData: UiData? = null,

  @SerializedName("postParams")
  val postParams: ONDCServicePostParams? = null,
) {
  /**
   * Returns null when postParams or its static params are null; otherwise joins the blankToNA
   * results for providerId and locationId with a double underscore.
   */
  fun restrauntId(): String? {
    val ondcStaticParams = postParams?.ondcStaticParams
    // Each value must be a String or absent, since any other type fails the cast.
    return ondcStaticParams?.let {
      "${(it["providerId"] as String?).blankToNA()}__${(it["locationId"] as String?).blankToNA()}"
    }
  }

  /**
   * A null uiData gives a tray item with null display fields, but restrantId is still built from
   * postParams.
   */
  fun toFoodTrayItem(): FoodTrayItem {
    return FoodTrayItem(
      dishorRestUrl = uiData?.brandLogoImg,
      offerUrl = uiData?.tagImageUrl,
      offerText = uiData?.sellerAndOlaOffer,
      titleText = uiData?.title,
      cuisineList = uiData?.cuisine,
      price = uiData?.price,
      ratingUrl = uiData?.ratingImageUrl,
      ratingText = uiData?.rating,
      ratingCount = uiData?.ratingCount,
      distance = uiData?.distance,
      eta = uiData?.deliveryTime,
      deliveryUrl = uiData?.giftImageUrl,
      deliveryText = uiData?.offerStrip?.deliveryOffer?.deliveryText,
      brandScaleType = uiData?.brandScaleType,
      restrantId = restrauntId()
    )
  }

}
