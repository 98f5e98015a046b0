/*
 * Gson-mapped display data for one food listing: titles, images, rating, delivery and offer text,
 * cuisines, tags and offers. Every field is nullable and defaults to null, so a key missing from
 * the JSON leaves its field null, and readers must check each field before use. Tags map through
 * TagsItem, offers through OfferItem, and the offer strip through OfferStrip.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

data class UiData(

	@field:SerializedName("favorites")
	val favorites: Boolean? = null,

	@field:SerializedName("redirectUrl")
	val redirectUrl: String? = null,

	@field:SerializedName("deliveryTime")
	val deliveryTime: String? = null,

	@field:SerializedName("distance")
	val distance: String? = null,

	@field:SerializedName("foodType")
	val foodType: String? = null,

	@field:SerializedName("sellerAndOlaOffer")
	val sellerAndOlaOffer: String? = null,

	@field:SerializedName("offerStrip")
	val offerStrip: OfferStrip? = null,

	@field:SerializedName("rating")
	val rating: Double? = null,

	@field:SerializedName("cuisine")
	val cuisine: ArrayList<String>? = null,

	@field:SerializedName("title")
	val title: String? = null,

	@field:SerializedName("ratingCount")
	val ratingCount: Int? = null,

	@field:SerializedName("giftImageUrl")
	val giftImageUrl: String? = null,

	@field:SerializedName("tags")
	val tags: List<TagsItem>? = null,

	@field:SerializedName("offer")
	val offer: List<OfferItem>? = null,

	@field:SerializedName("logoImg")
	val logoImg: String? = null,

	@field:SerializedName("deliveryEstimate")
	val deliveryEstimate: String? = null,

	@field:SerializedName("tagImageUrl")
	val tagImageUrl: String? = null,

	@field:SerializedName("price")
	val price: String? = null,

	@field:SerializedName("ratingImageUrl")
	val ratingImageUrl: String? = null,

	@field:SerializedName("brandLogoImg")
	val brandLogoImg: String? = null,

	@field:SerializedName("brandScaleType")
	val brandScaleType: String? = null,

	@field:SerializedName("providerName")
	val providerName: String? = null
)
