/*
 * Holds Gson-parsed report settings: a nullable ReportFrequency list and reportSelected,
 * defaulting to 0.
 */
package yoda.rearch.models.corp

import com.google.gson.annotations.SerializedName

data class CorporatePolicy(
    @SerializedName("report_freq")
        val reportFrequencies: List<ReportFrequency>?,
    @SerializedName("report_selected")
        val reportSelected: Int = 0)
