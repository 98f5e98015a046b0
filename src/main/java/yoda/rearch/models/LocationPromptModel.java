/*
 * Carries the header, message, call-to-action label, target location and originating screen type
 * for a location prompt, along with GPS availability.
 */
package yoda.rearch.models;

import yoda.rearch.allocation.ui.BookingAllocationFragment;

public class LocationPromptModel {
    public String header;
    public String message;
    public String cta;
    public com.google.android.m4b.maps.model.LatLng location;
    public boolean isGpsAvailable;
    public BookingAllocationFragment.ScreenType source;

    /**
     * Sets only the GPS flag; the other reference fields stay null until they are assigned.
     */
    public LocationPromptModel(boolean gpsEnabled) {
        isGpsAvailable = gpsEnabled;
    }
}
