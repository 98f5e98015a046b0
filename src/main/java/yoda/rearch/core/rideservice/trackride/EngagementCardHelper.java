package yoda.rearch.core.rideservice.trackride;

/** Keeps the height of the engagement card, which the bottom sheet adds to its peek height. */
public class EngagementCardHelper {

    private int engagementHeight;

    public int getEngagementHeight() {
        return engagementHeight;
    }
}
