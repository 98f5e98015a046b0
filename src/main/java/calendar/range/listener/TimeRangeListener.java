package calendar.range.listener;

/**
 * Told the start and end a user picked in a time-range picker (epoch millis; 0 when a side is
 * not picked).
 */
public interface TimeRangeListener {
    void onTimeRangeSelected(long startTime, long endTime);
}
