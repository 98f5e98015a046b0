/*
 * Gson model of a ride's billing block: distance, time, total fare, fare breakup, savings and
 * discount texts, currency, a know more link, billing notes and whether to suppress the meter
 * layout. distance, time and currency carry no SerializedName, so their JSON keys are the property
 * names. equals, hashCode and toString are written out over all eleven constructor properties in
 * the same order, so two instances that are equal always hash alike.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

/**
 * Gson can build this without calling the constructor, so any key absent from the JSON stays null
 * even though no default is given.
 */
data class BillingDetails(
        val distance: String?,
        val time: String?,
        @SerializedName("total_fare")
        val totalFare: String?,
        @SerializedName("correction_text")
        val correctionText: String?,
        @SerializedName("fare_breakup")
        val fareBreakup: List<FareBreakup>?,
        @SerializedName("saving_type")
        val savingType: String?,
        @SerializedName("discount_text")
        val discountText: String?,
        val currency: String?,
        @SerializedName("know_more_url")
        val knowMoreURL: String?,
        @SerializedName("billing_note")
        val billingNote: List<String>?,
        @SerializedName("suppress_meter_layout")
        val suppressMeterLayout: Boolean?) {

    /**
     * Every one of the eleven properties takes part in equality. The two lists compare element by
     * element, in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null or any other type fails this check, so equals(null) is false.
        if (other !is BillingDetails) return false
        if (distance != other.distance) return false
        if (time != other.time) return false
        if (totalFare != other.totalFare) return false
        if (correctionText != other.correctionText) return false
        // Whether two breakup lists match rests in the end on FareBreakup's own equals.
        if (fareBreakup != other.fareBreakup) return false
        if (savingType != other.savingType) return false
        if (discountText != other.discountText) return false
        if (currency != other.currency) return false
        if (knowMoreURL != other.knowMoreURL) return false
        if (billingNote != other.billingNote) return false
        // null and false count as different here.
        if (suppressMeterLayout != other.suppressMeterLayout) return false
        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field's hash, with null adding 0. With all
        // fields null the result is 0. If only distance is set, the result is distance.hashCode()
        // * 31^10, wrapping on Int overflow. Keep the field order in step with equals.
        var result = distance?.hashCode() ?: 0
        result = 31 * result + (time?.hashCode() ?: 0)
        result = 31 * result + (totalFare?.hashCode() ?: 0)
        result = 31 * result + (correctionText?.hashCode() ?: 0)
        result = 31 * result + (fareBreakup?.hashCode() ?: 0)
        result = 31 * result + (savingType?.hashCode() ?: 0)
        result = 31 * result + (discountText?.hashCode() ?: 0)
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (knowMoreURL?.hashCode() ?: 0)
        result = 31 * result + (billingNote?.hashCode() ?: 0)
        // Boolean hashes to 1231 for true and 1237 for false, so with only suppressMeterLayout set
        // to true the result is 1231.
        result = 31 * result + (suppressMeterLayout?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Fields print through string templates, so an absent field shows as null and a list shows
        // its elements in brackets.
        return "BillingDetails(distance=$distance, " +
                "time=$time, totalFare=$totalFare, " +
                "correctionText=$correctionText, " +
                "fareBreakup=$fareBreakup, " +
                "savingType=$savingType, " +
                "discountText=$discountText, " +
                "currency=$currency, " +
                "knowMoreURL=$knowMoreURL, " +
                "billingNote=$billingNote, " +
                "suppressMeterLayout=$suppressMeterLayout)"
    }
}
