/*
 * Gson maps package details: sender and receiver, both as Receiver, plus package type and special
 * instructions.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class PackageInfo(
    val sender: Receiver?,
    val receiver: Receiver?,
    @SerializedName("package_type")
    val packageType: PackageType?,
    @SerializedName("special_instructions")
    val specialInstructions: String?
)
