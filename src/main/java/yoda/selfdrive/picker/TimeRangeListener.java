package yoda.selfdrive.picker;

/**
 * Told the drive's start and end (epoch milliseconds) once both are picked and confirmed.
 */
public interface TimeRangeListener {
    void onTimeRangeSelected(long start, long end);
}
