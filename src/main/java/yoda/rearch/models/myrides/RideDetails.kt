/*
 * Holds one ride's details as parsed from JSON by Gson, whose @SerializedName annotations map the
 * snake_case keys onto camelCase properties, while unannotated ones such as status, city and
 * waypoints match keys by their own names. Every property is nullable, so a missing key leaves
 * that field null.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

/**
 * waypoints is typed List<Any>, so Gson picks its element types itself and readers must cast them,
 * while rating_card is parsed into a nested RatingCard.
 */
data class RideDetails(
    val status: String?,
    @SerializedName("sub_status") val subStatus: String?,
    @SerializedName("status_text") val statusText: String?,
    @SerializedName("datetime_text") val datetimeText: String?,
    @SerializedName("datetime_iso") val datetimeISO: String?,
    @SerializedName("pickup_address") val pickupAddress: String?,
    val city: String?,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("drop_address") val dropAddress: String?,
    @SerializedName("pickup_time") val pickupTime: String?,
    @SerializedName("drop_time") val dropTime: String?,
    @SerializedName("duration_text") val durationText: String?,
    @SerializedName("free_upgrade_txt") val freeUpgradeTxt: String?,
    @SerializedName("user_submitted_rating") val userSubmittedRating: Long?,
    @SerializedName("coupon_applied") val couponApplied: Boolean?,
    @SerializedName("is_corp_ride") val isCorpRide: Boolean?,
    @SerializedName("is_reason_editable") val isReasonEditable: Boolean?,
    @SerializedName("is_soft_allocation") val isSoftAllocation: Boolean?,
    val waypoints: List<Any>?,
    @SerializedName("rating_card") val ratingCard: RatingCard?,
    @SerializedName("pickup_lat") val pickupLat: Double?,
    @SerializedName("pickup_lng") val pickupLng: Double?,
    @SerializedName("enable_edit_pickup") val enableEditPickup: Boolean?
) {
    /**
     * Replaces the data class's generated toString but keeps its format and constructor order, so
     * any new property must also be added here by hand or it won't appear.
     */
    override fun toString(): String =
        "RideDetails(status=$status, subStatus=$subStatus, statusText=$statusText" +
            ", datetimeText=$datetimeText, datetimeISO=$datetimeISO, pickupAddress=$pickupAddress" +
            ", city=$city, countryCode=$countryCode, dropAddress=$dropAddress, pickupTime=" +
            "$pickupTime, dropTime=$dropTime, durationText=$durationText, freeUpgradeTxt=" +
            "$freeUpgradeTxt, userSubmittedRating=$userSubmittedRating, couponApplied=$couponApplied" +
            ", isCorpRide=$isCorpRide, isReasonEditable=$isReasonEditable, isSoftAllocation=" +
            "$isSoftAllocation, waypoints=$waypoints, ratingCard=$ratingCard, pickupLat=" +
            "$pickupLat, pickupLng=$pickupLng, enableEditPickup=$enableEditPickup)"
}
