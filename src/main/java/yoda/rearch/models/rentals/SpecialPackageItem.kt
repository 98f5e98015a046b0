/*
 * Holds one special rental package read from JSON and checks that its required fields are present.
 */
package yoda.rearch.models.rentals

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class SpecialPackageItem (
    @SerializedName("package_id") val packageId: String?,
    @SerializedName("header") val header: String?,
    @SerializedName("sub_header") val subHeader: String?,
    @SerializedName("img_url") val imgUrl: String?
) : Validatable {
  override fun isValid(): Boolean {
    // Null or empty subHeader and imgUrl still pass, because only packageId and header decide
    // validity.
    return !packageId.isNullOrEmpty() && !header.isNullOrEmpty()
  }
}
