/*
 * Request body that Gson serializes as request_type, booking_id and a payload object holding the
 * new pickup location; the constructor sets all three fields as given.
 */
package yoda.editpickup.model;

import com.google.gson.annotations.SerializedName;

public class BookingUpdateRequest {
    @SerializedName("request_type")
    public String requestType;
    @SerializedName("booking_id")
    public String bookingId;
    @SerializedName("payload")
    public PickupLocation payload;

    public BookingUpdateRequest(String requestType, String bookingId, PickupLocation payload) {
        this.requestType = requestType;
        this.bookingId = bookingId;
        this.payload = payload;
    }
}
