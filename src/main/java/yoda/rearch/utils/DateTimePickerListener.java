package yoda.rearch.utils;

/**
 * Listener for Date picker
 */
public interface DateTimePickerListener {
    /**
     * Receives the selected millis, or startTime if nothing was picked.
     */
    void onTimeConfirmed(long time);

    void onResetToNow();
}
