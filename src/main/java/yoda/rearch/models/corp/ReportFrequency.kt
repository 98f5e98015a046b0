/*
 * Carries a report's main and secondary text, each read from JSON by Gson.
 */
package yoda.rearch.models.corp

import com.google.gson.annotations.SerializedName

data class ReportFrequency(
        @SerializedName("report_text") val reportText: String?,
        @SerializedName("report_sub_text") val reportSubText: String?
)
