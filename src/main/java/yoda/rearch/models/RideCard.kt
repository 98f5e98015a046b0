/*
 * Gson-mapped card for a ride, carrying display text, images, a call to action and booking
 * identifiers. It implements Validatable, so a card counts as valid only when its card type is
 * present.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class RideCard(
    @SerializedName("card_type") val cardType: String?,
    @SerializedName("header1") val header1: String?,
    @SerializedName("header2") val header2: String?,
    @SerializedName("body") val body: String?,
    @SerializedName("card_header") val cardHeader: String?,
    @SerializedName("area_id") val areaId: String?,
    @SerializedName("order_info") val orderInfo: OrderInfo?,
    @SerializedName("cta") val cta: String?,
    @SerializedName("cta_text") val ctaText: String?,
    @SerializedName("cab_image") val cabImage: String?,
    @SerializedName("driver_image") val driverImageList: List<String>?,
    @SerializedName("no_of_rides") val numberOfRides: Int = 0,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("booking_id") val bookingId: String?,
    @SerializedName("tenant") val tenant: String?,
    @SerializedName("is_pwa") val isPwa: Boolean = false,
    @SerializedName("redirection_url") val redirectionUrl: String? = null,
    @SerializedName("sub_header") val subHeader: String? = null
) : Validatable {
    /**
     * Builds a card that holds only action and booking identifiers. Every display field is null
     * and the ride count is 0, so isValid returns false for such a card.
     */
    constructor(cta: String?, categoryId: String?, bookingId: String?, tenant: String?, isPwa: Boolean) : this(
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        cta,
        null,
        null,
        null,
        0,
        categoryId,
        bookingId,
        tenant,
        isPwa,
        null,
        null
    )

    override fun isValid(): Boolean {
        // A blank type such as "  " fails as well as a null or empty one.
        return !cardType.isNullOrBlank()
    }

    /**
     * Wraps the order code nested under order_info in the payload.
     */
    data class OrderInfo(@SerializedName("code") val orderCode: String?)
}
