/*
 * Gson-parsed display data for one category; each field is nullable because the JSON key may be
 * missing.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class CategoryDetail(

	@SerializedName("background_image")
	val backgroundImage: String?,

	@SerializedName("car_image")
	val carImage: String?,

	@SerializedName("category_id")
	val categoryId: String?,

	@SerializedName("category_name")
	val categoryName: String?
)
