/*
 * Collects the details of an SOS request through chained setters and sends them as one analytics
 * event when start is called. Nothing is sent before start, and each call to start sends the
 * fields as they then stand, so one builder can send more than once.
 */
package olacore.sos;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * Records that an SOS was requested for a booking: every setter returns this, and start() sends
 * the event with the booking, trip state, category and (when set) vertical.
 */
public class SosRequestBuilder {

    private final Context context;
    private String bookingId;
    /**
     * 0 unless setTripState is called; start sends it as text.
     */
    private int tripState;
    private String category;
    private String vertical;

    private SosRequestBuilder(@NonNull Context context) {
        this.context = context;
    }

    public static SosRequestBuilder with(@NonNull Context context) {
        return new SosRequestBuilder(context);
    }

    public SosRequestBuilder setBookingId(String bookingId) {
        this.bookingId = bookingId;
        return this;
    }

    public SosRequestBuilder setTripState(int tripState) {
        this.tripState = tripState;
        return this;
    }

    public SosRequestBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    public SosRequestBuilder setVertical(String vertical) {
        this.vertical = vertical;
        return this;
    }

    public void start() {
        // The booking, state and category keys are always present, even when their values are
        // null; vertical is added only once set.
        Map<String, String> m = new HashMap<>();
        m.put("booking_id", bookingId);
        m.put("state_id", String.valueOf(tripState));
        m.put("category_id", category);
        if (vertical != null) {
            m.put("vertical", vertical);
        }
        Analytics.trackEvent("SOS Clicked", m);
    }
}
