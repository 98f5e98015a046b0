/*
 * Describes one offered dish and its provider as Gson reads it; every value, including discount,
 * arrives as a nullable string.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

/**
 * providerId and locationId are separate fields here, while FoodWidgetResponseItem.restrauntId
 * joins the same two keys from its static params map.
 */
data class OfferItem(

  @SerializedName("itemName")
  val itemName: String? = null,

  @SerializedName("providerImage")
  val providerImage: String? = null,

  @SerializedName("providerId")
  val providerId: String? = null,

  @SerializedName("locationId")
  val locationId: String? = null,

  @SerializedName("discount")
  val discount: String? = null,

  @SerializedName("cuisine")
  val cuisine: String? = null,

  @SerializedName("id")
  val id: String? = null,

  @SerializedName("category")
  val category: String? = null,

  @SerializedName("providerName")
  val providerName: String? = null,

  @SerializedName("itemImage")
  val itemImage: String? = null
)
