/*
 * Holds the details for an email verification screen, parsed by Gson: a masked email plus a
 * customer support number and link, each nullable.
 */
package yoda.rearch.models.emailverification

import com.google.gson.annotations.SerializedName

data class EmailVerificationScreenDetails(
        @SerializedName("masked_email")
        val maskedEmail: String?,
        @SerializedName("customer_support_number")
        val customerSupportNumber: String?,
        @SerializedName("customer_support_link")
        val customerSupportLink: String?
        )
