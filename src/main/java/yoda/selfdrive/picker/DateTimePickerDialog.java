/*
 * Holds the start and end time of a self-drive booking and lets the rider change them. getView
 * builds the sheet once from the builder's values, setting the start first and then the end,
 * because every end bound is counted from the start. Each row tap opens a date dialog and then a
 * time dialog, and clamps the result to that row's bounds. After a new start, it pulls the end
 * back within its moved bounds. Confirm passes both times, in epoch milliseconds, to the listener.
 */
package yoda.selfdrive.picker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;

import java.util.Calendar;

import yoda.selfdrive.DateTimePickerValues;
import yoda.selfdrive.SelfDriveConstants;
import yoda.selfdrive.config.IntervalConfig;
import yoda.selfdrive.config.TimeConfig;

/**
 * The self-drive date-time sheet: a start and an end row (each opens a date then a time picker,
 * kept within the bounds of the picker values) and a confirm button that reports the range to the
 * TimeRangeListener. The host puts the view's R.id.layout_calendar into its bottom sheet.
 */
public class DateTimePickerDialog {

    private Context context;
    private DateTimePickerValues pickerValues;
    private TimeConfig timeConfig;
    private int selectionType;
    private String source;
    private Bundle coordinates;
    private TimeRangeListener timeRangeListener;
    private IntervalConfig intervalConfig;
    private View view;
    private TextView startText;
    private TextView endText;
    /**
     * Epoch milliseconds shown in the two rows; the end bounds read startTime, so it must be set
     * before endTime.
     */
    private long startTime;
    private long endTime;

    private DateTimePickerDialog() {
    }

    /** The sheet's view, built on the first call; null without a context. */
    public View getView() {
        if (view == null && context != null) {
            view = createView();
        }
        return view;
    }

    public String getSource() {
        return source;
    }

    public Bundle getCoordinates() {
        return coordinates;
    }

    /**
     * A time config's value is used even when zero, so the start is then held only to now and
     * pickerValues.minStartTime; only a missing config uses the one-hour default.
     */
    private long minStartInterval() {
        return timeConfig != null ? timeConfig.minStartInterval : SelfDriveConstants.DEFAULT_MIN_START_INTERVAL;
    }

    /**
     * Unlike minStartInterval, a zero or negative config value falls back to the 24-hour default.
     */
    private long maxBookingDuration() {
        return timeConfig != null && timeConfig.maxBookingDuration > 0
                ? timeConfig.maxBookingDuration : SelfDriveConstants.DEFAULT_MAX_BOOKING_DURATION;
    }

    /**
     * The later of the picker's earliest start and now plus the interval: at 09:00 with a one-hour
     * interval, a minStartTime of 09:30 gives 10:00.
     */
    private long minStart() {
        long earliest = System.currentTimeMillis() + minStartInterval();
        return Math.max(pickerValues.minStartTime, earliest);
    }

    /**
     * A picker bound of zero or less means no upper limit.
     */
    private long maxStart() {
        return pickerValues.maxStartTime > 0 ? pickerValues.maxStartTime : Long.MAX_VALUE;
    }

    /**
     * Without an interval config the end may equal the start; with a one-hour minDuration and a
     * 10:00 start, the end is at least 11:00, or pickerValues.minEndTime if that is later.
     */
    private long minEnd() {
        long shortest = intervalConfig != null ? startTime + intervalConfig.minDuration : startTime;
        return Math.max(pickerValues.minEndTime, shortest);
    }

    /**
     * The earlier of the picker's latest end and the start plus the longest booking: a 10:00 start
     * with the 24-hour default allows an end up to 10:00 the next day.
     */
    private long maxEnd() {
        long latest = startTime + maxBookingDuration();
        return pickerValues.maxEndTime > 0 ? Math.min(pickerValues.maxEndTime, latest) : latest;
    }

    /**
     * min is applied after max, so when min exceeds max the result is min.
     */
    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    private View createView() {
        // With no values from the builder, a fresh DateTimePickerValues is used.
        if (pickerValues == null) {
            pickerValues = new DateTimePickerValues();
        }
        startTime = minStart();
        // The selected time seeds only the row it belongs to, clamped into that row's bounds; the
        // other row opens on its earliest allowed time.
        if (selectionType == SelfDriveConstants.SELECTION_START && pickerValues.selectedTime > 0) {
            startTime = clamp(pickerValues.selectedTime, minStart(), maxStart());
        }
        endTime = minEnd();
        if (selectionType == SelfDriveConstants.SELECTION_END && pickerValues.selectedTime > 0) {
            endTime = clamp(pickerValues.selectedTime, minEnd(), maxEnd());
        }

        LinearLayout root = new LinearLayout(context);
        LinearLayout calendar = new LinearLayout(context);
        calendar.setId(R.id.layout_calendar);
        calendar.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels for the screen density; the rows use half of it above and
        // below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        calendar.setPadding(padding, padding, padding, padding);

        startText = new TextView(context);
        startText.setPadding(0, padding / 2, 0, padding / 2);
        startText.setOnClickListener(v -> pickTime(true));
        // A disableType of "start" or "end", in any case, disables that row so it ignores taps.
        startText.setEnabled(!"start".equalsIgnoreCase(pickerValues.disableType));
        calendar.addView(startText);

        endText = new TextView(context);
        endText.setPadding(0, padding / 2, 0, padding / 2);
        endText.setOnClickListener(v -> pickTime(false));
        endText.setEnabled(!"end".equalsIgnoreCase(pickerValues.disableType));
        calendar.addView(endText);

        Button confirm = new Button(context);
        confirm.setText(R.string.confirm);
        // Reports the times as shown, with no further check; without a listener the tap does
        // nothing.
        confirm.setOnClickListener(v -> {
            if (timeRangeListener != null) {
                timeRangeListener.onTimeRangeSelected(startTime, endTime);
            }
        });
        calendar.addView(confirm);
        root.addView(calendar);
        showTimes();
        return root;
    }

    /**
     * Each row reads as its label, two spaces, then the date in medium form and the time in the
     * device's 12- or 24-hour format.
     */
    private void showTimes() {
        startText.setText(context.getString(R.string.leave_on) + "  " + format(startTime));
        endText.setText(context.getString(R.string.return_by) + "  " + format(endTime));
    }

    private String format(long time) {
        return DateFormat.getMediumDateFormat(context).format(time) + " "
                + DateFormat.getTimeFormat(context).format(time);
    }

    /** A date, then a time; the result is kept within the row's bounds. */
    private void pickTime(boolean start) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start ? startTime : endTime);
        // Bounds are taken when the dialogs open, so the now-based minimum does not move while the
        // rider picks.
        final long min = start ? minStart() : minEnd();
        final long max = start ? maxStart() : maxEnd();
        DatePickerDialog dateDialog = new DatePickerDialog(context, (datePicker, year, month, day) -> {
            // Sets only the date; hour and minute still hold the row's current time, which seeds
            // the time dialog.
            calendar.set(year, month, day);
            new TimePickerDialog(context, (timePicker, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed so the picked time falls on a whole minute
                // before clamping.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // The date dialog limits only the day, so a time on the first or last allowed day
                // can still fall outside the bounds and is clamped here.
                long picked = clamp(calendar.getTimeInMillis(), min, max);
                if (start) {
                    startTime = picked;
                    // A new start moves both end bounds, so the end is clamped to them again;
                    // changing the end leaves the start alone.
                    endTime = clamp(endTime, minEnd(), maxEnd());
                } else {
                    endTime = picked;
                }
                showTimes();
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(context)).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.getDatePicker().setMinDate(min);
        if (max != Long.MAX_VALUE) {
            dateDialog.getDatePicker().setMaxDate(max);
        }
        dateDialog.show();
    }

    public static class BookingSheetBuilder {
        private Context context;
        private DateTimePickerValues pickerValues;
        private TimeConfig timeConfig;
        private int selectionType;
        private String source;
        private Bundle coordinates;
        private TimeRangeListener timeRangeListener;
        private IntervalConfig intervalConfig;

        public BookingSheetBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        /** The bounds (epoch milliseconds) and the time selected so far. */
        public BookingSheetBuilder setPickerValues(DateTimePickerValues pickerValues) {
            this.pickerValues = pickerValues;
            return this;
        }

        /** Null: the defaults of SelfDriveConstants. */
        public BookingSheetBuilder setTimeConfig(TimeConfig timeConfig) {
            this.timeConfig = timeConfig;
            return this;
        }

        /** SelfDriveConstants.SELECTION_START or SELECTION_END: the time selectedTime is of. */
        public BookingSheetBuilder setSelectionType(int selectionType) {
            this.selectionType = selectionType;
            return this;
        }

        public BookingSheetBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        /** The pickup ("lat", "lng"). */
        public BookingSheetBuilder setCoordinates(Bundle coordinates) {
            this.coordinates = coordinates;
            return this;
        }

        public BookingSheetBuilder setTimeRangeListener(TimeRangeListener timeRangeListener) {
            this.timeRangeListener = timeRangeListener;
            return this;
        }

        /** The discovery tab's name of setPickerValues. */
        public BookingSheetBuilder setDateTimeValues(DateTimePickerValues dateTimeValues) {
            return setPickerValues(dateTimeValues);
        }

        /** The booking window the values were made from; its shortest drive bounds the end. */
        public BookingSheetBuilder setIntervalConfig(IntervalConfig intervalConfig) {
            this.intervalConfig = intervalConfig;
            return this;
        }

        /** Which time the sheet opens on (SelfDriveConstants.SELECTION_START/SELECTION_END). */
        public BookingSheetBuilder setMode(int mode) {
            return setSelectionType(mode);
        }

        /** The flow the sheet is opened for ("new booking"); kept as its source. */
        public BookingSheetBuilder setTitle(String title) {
            return setSource(title);
        }

        /** The pickup ("lat", "lng", "pickup_address"). */
        public BookingSheetBuilder setArguments(Bundle arguments) {
            return setCoordinates(arguments);
        }

        public BookingSheetBuilder setListener(TimeRangeListener listener) {
            return setTimeRangeListener(listener);
        }

        /**
         * Each build gives a new dialog holding these values; its view is made later by getView.
         * Setters and their aliases write the same fields, so the last call wins.
         */
        public DateTimePickerDialog build() {
            DateTimePickerDialog dialog = new DateTimePickerDialog();
            dialog.context = context;
            dialog.pickerValues = pickerValues;
            dialog.timeConfig = timeConfig;
            dialog.selectionType = selectionType;
            dialog.source = source;
            dialog.coordinates = coordinates;
            dialog.timeRangeListener = timeRangeListener;
            dialog.intervalConfig = intervalConfig;
            return dialog;
        }
    }
}
