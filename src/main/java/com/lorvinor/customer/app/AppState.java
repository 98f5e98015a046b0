package com.lorvinor.customer.app;

/**
 * Where the app stands in the booking flow, as the session and the retry screens report it.
 */
public enum AppState {
    HOME_PAGE, BEFORE_BOOKING, PAYMENT_CAPTURE_PENDING, TRIP_END, OFFLINE_STATE, OUT_OF_SERVICE_AREA
}
