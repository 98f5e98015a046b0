/*
 * Pairs a fare header with breakup rows, grouped as a list of lists.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class FareBreakup(
        val header: String?,
        @SerializedName("breakup_details")
        val breakupDetails: List<List<BreakupDetail>>?

)
