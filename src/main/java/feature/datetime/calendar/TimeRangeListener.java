package feature.datetime.calendar;

/**
 * Told new trip times in epoch milliseconds (the calendar's reset to the server's defaults); 0 keeps
 * the current time.
 */
public interface TimeRangeListener {
    void onTimesChanged(long pickUpTime, long dropTime);
}
