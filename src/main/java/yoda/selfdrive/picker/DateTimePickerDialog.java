package yoda.selfdrive.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;

import java.util.concurrent.TimeUnit;

import calendar.range.listener.TimeRangeListener;
import yoda.selfdrive.DateTimePickerValues;
import yoda.selfdrive.model.IntervalConfig;
import yoda.ui.datetime.DateTimeBuilder;
import yoda.ui.datetime.OlaDateTimePicker;

/**
 * Start and end picker of a self-drive booking. Its view holds one {@code layout_calendar}
 * LinearLayout (the part a host moves into its bottom sheet): the title, a start and an end
 * date-time picker bounded by the picker values, and a done button that hands both times to the
 * listener.
 */
public class DateTimePickerDialog {

    /** Step of the minute wheels. */
    private static final int TIME_STEP_MINUTES = 15;

    private Context context;
    private DateTimePickerValues dateTimeValues;
    private IntervalConfig intervalConfig;
    private int mode;
    private String title;
    private Bundle arguments;
    private TimeRangeListener listener;
    private View view;
    private long startTime;
    private long endTime;

    public View getView() {
        return view;
    }

    public int getMode() {
        return mode;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public IntervalConfig getIntervalConfig() {
        return intervalConfig;
    }

    /**
     * No view without a context or picker values.
     */
    private void createView() {
        if (context == null || dateTimeValues == null) {
            return;
        }
        FrameLayout root = new FrameLayout(context);
        LinearLayout calendar = new LinearLayout(context);
        calendar.setId(R.id.layout_calendar);
        calendar.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        calendar.addView(titleView);
        startTime = dateTimeValues.minStartTime;
        endTime = dateTimeValues.minEndTime;
        addPicker(calendar, dateTimeValues.minStartTime, dateTimeValues.maxStartTime, true);
        addPicker(calendar, dateTimeValues.minEndTime, dateTimeValues.maxEndTime, false);
        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeRangeSelected(startTime, endTime);
            }
        });
        calendar.addView(done);
        root.addView(calendar);
        view = root;
    }

    /**
     * One date-time wheel from {@code from} over the days up to {@code till} (at least one day).
     */
    private void addPicker(LinearLayout parent, long from, long till, boolean start) {
        long from2 = Math.max(from, System.currentTimeMillis());
        int days = (int) Math.max(1, TimeUnit.MILLISECONDS.toDays(till - from2) + 1);
        OlaDateTimePicker picker = new OlaDateTimePicker.Builder()
                .setContext(context)
                .setInfo(new DateTimeBuilder().setFromMillis(from2).setTillDays(days).setInterval(TIME_STEP_MINUTES).build())
                .setListener(selected -> {
                    if (start) {
                        startTime = selected;
                    } else {
                        endTime = selected;
                    }
                })
                .build();
        View pickerView = picker.createView();
        if (pickerView != null) {
            parent.addView(pickerView);
        }
    }

    public static class BookingSheetBuilder {
        private Context context;
        private DateTimePickerValues dateTimeValues;
        private IntervalConfig intervalConfig;
        private int mode;
        private String title;
        private Bundle arguments;
        private TimeRangeListener listener;

        public BookingSheetBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public BookingSheetBuilder setDateTimeValues(DateTimePickerValues dateTimeValues) {
            this.dateTimeValues = dateTimeValues;
            return this;
        }

        public BookingSheetBuilder setIntervalConfig(IntervalConfig intervalConfig) {
            this.intervalConfig = intervalConfig;
            return this;
        }

        public BookingSheetBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public BookingSheetBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BookingSheetBuilder setArguments(Bundle arguments) {
            this.arguments = arguments;
            return this;
        }

        public BookingSheetBuilder setListener(TimeRangeListener listener) {
            this.listener = listener;
            return this;
        }

        public DateTimePickerDialog build() {
            DateTimePickerDialog dialog = new DateTimePickerDialog();
            dialog.context = context;
            dialog.dateTimeValues = dateTimeValues;
            dialog.intervalConfig = intervalConfig;
            dialog.mode = mode;
            dialog.title = title;
            dialog.arguments = arguments;
            dialog.listener = listener;
            dialog.createView();
            return dialog;
        }
    }
}
