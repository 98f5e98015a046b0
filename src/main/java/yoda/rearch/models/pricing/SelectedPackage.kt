/*
 * Holds the chosen package's id and type, each read by Gson from its snake_case JSON key and
 * either possibly null.
 */
package yoda.rearch.models.pricing

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SelectedPackage(
        @SerializedName(value = "selected_package_id")
        val selectedPackageId: String?,
        @SerializedName(value = "selected_package_type")
        val selectedPackageType: String?
)
