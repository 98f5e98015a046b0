package yoda.selfdrive;

/**
 * Defaults of the self-drive date-time picker (milliseconds) and its selection types.
 */
public final class SelfDriveConstants {

    /** The earliest a drive may start, counted from now, without a time config. */
    public static final long DEFAULT_MIN_START_INTERVAL = 60 * 60 * 1000L;

    /** The longest a booking may last without a time config. */
    public static final long DEFAULT_MAX_BOOKING_DURATION = 24 * 60 * 60 * 1000L;

    /** The latest a drive may start, counted from now, without an interval config. */
    public static final long DEFAULT_MAX_START_INTERVAL = 30L * 24 * 60 * 60 * 1000;

    /** The shortest drive without an interval config. */
    public static final long DEFAULT_MIN_DURATION = 60 * 60 * 1000L;

    /** The picker opens on the start time. */
    public static final int SELECTION_START = 0;

    /** The picker opens on the end time. */
    public static final int SELECTION_END = 1;

    private SelfDriveConstants() {
    }
}
