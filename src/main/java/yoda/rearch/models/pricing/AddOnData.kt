/*
 * Holds a cart id and a list of package ids read from JSON.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

data class AddOnData(@SerializedName("cart_id") val cartId: String?,
                     @SerializedName("package_id") val packageId: List<Any>?)
