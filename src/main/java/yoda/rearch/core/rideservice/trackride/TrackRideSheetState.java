package yoda.rearch.core.rideservice.trackride;

/**
 * Whether the expanded track-ride bottom sheet is open; set when the sheet is shown.
 */
public final class TrackRideSheetState {
    private static volatile boolean sheetOpen;

    private TrackRideSheetState() {
    }

    public static void setSheetOpen(boolean open) {
        sheetOpen = open;
    }
}
