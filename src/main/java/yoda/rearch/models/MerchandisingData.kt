/*
 * Gson-parsed promotional content: text, image URL, car data, a nullable feature list whose
 * entries may themselves be null, and a more-info link.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class MerchandisingData(

	@SerializedName("sub_text")
	val subText: String?,

	@SerializedName("cars")
	val cars: CarsData?,

	@SerializedName("features")
	val features: ArrayList<FeaturesItem?>?,

	@SerializedName("image_url")
	val imageUrl: String?,

	@SerializedName("more_info")
	val moreInfo: MoreInfo?,

	@SerializedName("display_text")
	val displayText: String?
)
