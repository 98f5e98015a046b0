/*
 * Holds one rental package's details as Gson reads them from JSON under the serialized names, and
 * reports through isValid whether the package can be used.
 */
package yoda.rearch.models.rentals

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class PackageMetaData(
        @SerializedName("package_id") val packageId: String?,
        @SerializedName("package_text") val packageText: String?,
        @SerializedName("package_hr") val packageHour: String?,
        @SerializedName("package_km") val packageKm: String?,
        @SerializedName("package_info_card") val packageViewDetails: PackageViewDetails?,
        @SerializedName("category_metadata") val categoryMetadata: HashMap<String, PackageCategoryMetaData>?
) : Validatable {
    /**
     * Only the four strings are checked: a null or missing info card or category map still passes,
     * and so does a whitespace-only string such as " ".
     */
    override fun isValid() = !packageId.isNullOrEmpty() &&
            !packageText.isNullOrEmpty() &&
            !packageHour.isNullOrEmpty() &&
            !packageKm.isNullOrEmpty()
}
