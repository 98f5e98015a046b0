/*
 * Gson-mapped metadata with a message, a nested validity block and a support number read from the
 * ivr key.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class SoftAllocationMetadata (
    @SerializedName("message")
    val message: String?,
    @SerializedName("validity")
    val timeValidity: ValidityInfo?,
    @SerializedName("ivr")
    val supportNo: String?
){
    /**
     * Nested object under the validity key, holding its title and sub_title strings.
     */
    data class ValidityInfo(
        @SerializedName("title")
        val title: String?,
        @SerializedName("sub_title")
        val subTitle: String?
    )
}
