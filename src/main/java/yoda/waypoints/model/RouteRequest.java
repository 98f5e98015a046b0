package yoda.waypoints.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Asks for the route of a running ride through its stops, with the payment state that decides
 * the fare shown for it.
 */
public class RouteRequest {

    @SerializedName("waypoints")
    public List<Waypoint> waypoints;

    @SerializedName("booking_id")
    public String bookingId;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("payment_mode")
    public String paymentMode;

    @SerializedName("payment_completed")
    public boolean paymentCompleted;

    @SerializedName("upfront_price")
    public boolean upfrontPrice;

    public RouteRequest(List<Waypoint> waypoints, String bookingId, String userId, String paymentMode,
                        boolean paymentCompleted, boolean upfrontPrice) {
        this.waypoints = waypoints;
        this.bookingId = bookingId;
        this.userId = userId;
        this.paymentMode = paymentMode;
        this.paymentCompleted = paymentCompleted;
        this.upfrontPrice = upfrontPrice;
    }
}
