/*
 * Pairs a nullable color string and display name parsed from JSON.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class NonTokenizedConfig(
        @SerializedName("color") val color: String?,
        @SerializedName("display_name") val displayName: String?
    )
