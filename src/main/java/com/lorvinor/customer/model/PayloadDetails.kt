/*
 * Holds one Gson-parsed payload of ride rating, driver, booking, payment-pending, tipping and
 * brand data, plus optional emergency, vehicle, feedback-metadata and banner blocks. Each
 * annotated property reads the JSON key named in its SerializedName, while currency and rating,
 * having no annotation, are read under their own property names.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName
import yoda.rearch.models.track.TrackResponseModel

/**
 * Only emergency, feedbackMetadata, vehicleDetails and bannerStrip are nullable with null
 * defaults, and rating defaults to 0; every other property is non-null without a default, so
 * constructing this class directly in Kotlin requires supplying all of them.
 */
data class PayloadDetails(
    @SerializedName("ride_rating_title")
    val rideRatingTitle: String,
    @SerializedName("cab_photo")
    val cabPhoto: String,
    @SerializedName("driver_photo")
    val driverPhoto: String,
    @SerializedName("ride_rating_subtitle")
    val rideRatingSubtitle: String,
    @SerializedName("ride_rating_header")
    val rideRatingHeader: String,
    @SerializedName("ride_rating_sub_header")
    val rideRatingSubHeader: String,
    @SerializedName("driver_name")
    val driverName: String,
    @SerializedName("booking_id")
    val bookingId: String,
    @SerializedName("crn")
    val crn: String,
    @SerializedName("country_code")
    val countryCode: String,
    @SerializedName("emergency")
    val emergency: TrackResponseModel.EmergencyInfo? = null,
    @SerializedName("category_id")
    val categoryId: String,
    @SerializedName("instrument_type")
    val instrumentType: String,
    @SerializedName("payment_pending_title")
    val paymentPendingTitle: String,
    @SerializedName("payment_pending_subtitle")
    val paymentPendingSubtitle: String,
    @SerializedName("driver_tipping_details")
    val driverTippingDetails: DriverTipping,
    val currency: String,
    @SerializedName("metadata")
    val feedbackMetadata: FeedbackMetaData? = null,
    @SerializedName("vehicle")
    val vehicleDetails: TrackResponseModel.VehicleDetails? = null,
    @SerializedName("order_id")
    val orderId: String,
    @SerializedName("area_id")
    val areaId: String,
    @SerializedName("brand_url")
    val brandUrl: List<String>,
    @SerializedName("total_brands")
    val totalBrands: Int,
    val rating : Int= 0,
    @SerializedName("banner_strip")
    val bannerStrip: BannerStrip? = null
)
