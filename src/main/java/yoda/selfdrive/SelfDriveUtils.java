package yoda.selfdrive;

import java.util.concurrent.TimeUnit;

import yoda.selfdrive.model.IntervalConfig;

/**
 * Time helpers of the self-drive picker.
 */
public class SelfDriveUtils {

    /** Earliest start from now when the config gives none: one hour. */
    public static final long DEFAULT_MIN_START_INTERVAL = TimeUnit.HOURS.toMillis(1);
    /** Longest booking when the config gives none: thirty days. */
    public static final long DEFAULT_MAX_BOOKING_DURATION = TimeUnit.DAYS.toMillis(30);

    private SelfDriveUtils() {
    }

    /**
     * Picker bounds from now: the start lies between now plus the minimum start interval and one
     * maximum booking length later; the end lies between one interval after the earliest start
     * and one maximum booking length after the latest start. A null config or a zero value falls
     * back to the defaults.
     */
    public static DateTimePickerValues getDateTime(IntervalConfig intervalConfig) {
        long minInterval = DEFAULT_MIN_START_INTERVAL;
        long maxDuration = DEFAULT_MAX_BOOKING_DURATION;
        if (intervalConfig != null) {
            if (intervalConfig.minStartInterval > 0) {
                minInterval = intervalConfig.minStartInterval;
            }
            if (intervalConfig.maxBookingDuration > 0) {
                maxDuration = intervalConfig.maxBookingDuration;
            }
        }
        long now = System.currentTimeMillis();
        DateTimePickerValues values = new DateTimePickerValues();
        values.minStartInterval = minInterval;
        values.minStartTime = now + minInterval;
        values.maxStartTime = values.minStartTime + maxDuration;
        values.minEndTime = values.minStartTime + minInterval;
        values.maxEndTime = values.maxStartTime + maxDuration;
        values.selectedTime = values.minStartTime;
        return values;
    }

    /** Epoch millis to whole epoch seconds. */
    public static long toSeconds(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }
}
