/*
 * Holds city-specific display strings that Gson fills from the JSON keys named in each
 * @SerializedName; a key absent from the JSON leaves its field null.
 */
package yoda.model.citytextconfig;

import com.google.gson.annotations.SerializedName;

public class CityTextConfig {

    @SerializedName("booking_cta")
    public String bookingCta;

    @SerializedName("ride_arriving_text")
    public String rideArrivingText;

    @SerializedName("cancel_booking_alert")
    public String cancelBookingAlert;

    @SerializedName("cancel_booking_header")
    public String cancelBookingHeader;

    @SerializedName("retry_placeholder_text")
    public String retryPlaceholderText;

    /** The label of the booking panel's confirm button. */
    @SerializedName("confirm_button_text")
    public String confirmButtonText;
}
