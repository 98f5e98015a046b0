/*
 * Gson reads the package_info object here, and the field is a mutable var.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName
import yoda.rearch.models.myrides.PackageInfo

data class Booking(
    @SerializedName("package_info")
    var packageInfo: PackageInfo?
)
