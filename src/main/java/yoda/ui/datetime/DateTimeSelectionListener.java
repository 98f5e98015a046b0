package yoda.ui.datetime;

/**
 * Callback triggered when a time is selected
 */
public interface DateTimeSelectionListener {
    /**
     * Called after each user change of date or time, with epoch millis and the seconds zeroed.
     */
    void onDateTimeSelected(long selectedTimeInMillis);
}
