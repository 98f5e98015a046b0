package com.lorvinor.customer.app;

/**
 * Where the app stands in the booking flow, as the session and the retry screens report it.
 */
public enum AppState {
    HOME_PAGE, BEFORE_BOOKING, PAYMENT_CAPTURE_PENDING, TRIP_END, OFFLINE_STATE, OUT_OF_SERVICE_AREA;

    /** The state of the id a server answer carries (its position above), or null for another id. */
    public static AppState getState(int id) {
        AppState[] states = values();
        return id >= 0 && id < states.length ? states[id] : null;
    }

    /** The id of the state in server answers and requests: its position above (see getState). */
    public int getIndex() {
        return ordinal();
    }
}
