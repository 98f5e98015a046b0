/*
 * Drives a two-wheel chooser over a DateTimePickerInfo: a NumberPicker of day labels and a
 * TimePicker whose minute wheel is narrowed to the info's interval. Builder hands over the
 * context, info and listener, and createView must then run to inflate the layout, attach the wheel
 * listeners and call populate, which picks the starting day and time. Changes on the wheels go to
 * onDateSelected or onTimeSelected, which fit the choice into that day's window and pass it to
 * applyTime. Only applyTime updates the cached window bounds and selectedMillis, which the
 * listener receives after each wheel change.
 */
package yoda.ui.datetime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.lorvinor.customer.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import yoda.model.datetime.DateTimePickerInfo;
import yoda.outstation.OutstationUtils;
import yoda.rearch.models.calendar.TimingModel;
import yoda.utils.ObjectsUtils;

/**
 * NullAway checks are suppressed for the whole class, because most fields are filled by the
 * Builder or by createView rather than at construction.
 */
@SuppressLint("NullAway")
public class OlaDateTimePicker {
    private Context context;
    private TimePicker timePicker;
    private NumberPicker datePicker;
    private DateTimePickerInfo info;
    private View view;
    /**
     * Holds the display string for each minute-wheel index and is built by setupMinutePicker. It
     * is null when that setup failed, and onTimeSelected then ignores time changes.
     */
    private List<String> minuteValues;
    private DateTimeSelectionListener listener;
    /**
     * Hour and minute bounds, read in IST, of the day last passed to applyTime. onTimeSelected
     * clamps against them, and setupMinutePicker uses startMinute when the interval is 60.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private int selectedHour;
    private int selectedMinute;
    /**
     * Epoch millis of the current choice, with seconds set to zero; this is the value handed to
     * the listener.
     */
    private long selectedMillis;

    /**
     * The minute argument is the wheel's index, not a minute value, because setupMinutePicker
     * replaces the wheel's range with 0 to 60/interval - 1.
     */
    private TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            onTimeSelected(hourOfDay, minute);
            if (listener != null) {
                listener.onDateTimeSelected(selectedMillis);
            }
        }
    };

    /**
     * Compares calendar fields down to the minute, so seconds and milliseconds play no part.
     */
    private boolean isSameMinute(Calendar start, Calendar end) {
        return (start.get(Calendar.YEAR) == end.get(Calendar.YEAR)
                && start.get(Calendar.MONTH) == end.get(Calendar.MONTH)
                && start.get(Calendar.DATE) == end.get(Calendar.DATE)
                && start.get(Calendar.HOUR_OF_DAY) == end.get(Calendar.HOUR_OF_DAY)
                && start.get(Calendar.MINUTE) == end.get(Calendar.MINUTE)
        );
    }

    /**
     * Inclusive on both ends at millisecond precision: a current value equal to start or to end
     * counts as in range.
     */
    private boolean isInRange(long currentTimeInMillis, long startMillis, long endMillis) {
        Date start = new Date(startMillis);
        Date end = new Date(endMillis);
        Date current = new Date(currentTimeInMillis);
        return (current.before(end) || current.equals(end)) && (current.after(start) || current.equals(start));
    }

    /**
     * Moves the time of day of currentTimeInMillis onto the calendar day of startMillis and tests
     * it against the window in IST. Example: a current 16:20 on the first day, checked against a
     * window of 14:30 to 23:45 on the next day, becomes 16:20 on that next day, which is inside.
     */
    private boolean isInRangeOnDay(long currentTimeInMillis, long startMillis, long endMillis) {
        Date start = new Date(startMillis);
        Date end = new Date(endMillis);
        Date current = new Date(currentTimeInMillis);

        Calendar startCal = OutstationUtils.getIstCalendar();
        startCal.setTimeInMillis(startMillis);

        Calendar currentTimeCal = OutstationUtils.getIstCalendar();
        currentTimeCal.setTimeInMillis(currentTimeInMillis);

        Calendar endCal = OutstationUtils.getIstCalendar();
        endCal.setTimeInMillis(endMillis);

        //get all the given values on particular date
        Calendar cal = OutstationUtils.getIstCalendar();
        // Seconds and milliseconds of cal are not set here, so the boundary cases are tested with
        // isSameMinute rather than by exact millis.
        cal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DATE), currentTimeCal.get(Calendar.HOUR_OF_DAY), currentTimeCal.get(Calendar.MINUTE));
        Date currentMinute = new Date(cal.getTimeInMillis());
        return (currentMinute.before(end) || isSameMinute(cal, endCal)) && (currentMinute.after(start) || isSameMinute(cal, startCal));
    }

    //called when date chooser shows some number
    private void onDateSelected(int index) {
        // index is the date wheel's value and must lie within dateDisplayValues.
        if (info != null) {
            String selectedDateDisplayValue = info.dateDisplayValues.get(index);
            TimingModel timingModel = info.timeInfoMap.get(selectedDateDisplayValue);
            if (timingModel != null) {
                Calendar currentCal = OutstationUtils.getIstCalendar();
                currentCal.setTimeInMillis(selectedMillis);

                Calendar cal = OutstationUtils.getIstCalendar();
                cal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE));
                // If the current time of day still fits the new day's window, the hour and minute
                // value shown on the wheels are kept. Otherwise the time jumps to that day's
                // start; for example, moving from 09:00 to a day whose window opens at 14:30
                // selects 14:30.
                if (ObjectsUtils.isNotEmptyList(minuteValues) && isInRangeOnDay(selectedMillis, timingModel.startTime, timingModel.returnTime)) {
                    selectedHour = timePicker.getCurrentHour();
                    // getCurrentMinute returns the wheel index, so the real minute is read from
                    // minuteValues: index 3 at interval 15 gives 45.
                    String minuteValuesStr = minuteValues.get(timePicker.getCurrentMinute());
                    selectedMinute = Integer.parseInt(minuteValuesStr);
                    applyTime(selectedHour, selectedMinute, timingModel);
                } else {
                    Calendar startCal = OutstationUtils.getIstCalendar();
                    startCal.setTimeInMillis(timingModel.startTime);
                    applyTime(startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), timingModel);
                }
            }
        }
    }

    //called when number inside time picker is changed
    private void onTimeSelected(int hour, int minuteIndex) {
        if (minuteValues != null) {
            // Turns the wheel index into a minute, then compares the hour and minute with the
            // cached window of the day last applied.
            int mint = Integer.parseInt(minuteValues.get(minuteIndex));
            boolean tooEarly = false, tooLate = false, isValid = false;
            // Example with a window opening at 10:15: 09:30 and 10:00 are too early and snap to
            // 10:15, while 10:30 is applied as is.
            if (hour >= startHour) {
                if (hour == startHour) {
                    if (mint >= startMinute) {
                        isValid = true;
                    } else {
                        tooEarly = true;
                    }
                } else {
                    isValid = true;
                }
            } else {
                tooEarly = true;
            }
            // The end check runs after the start check and can clear isValid. A time past the end
            // snaps to the window's end.
            if (hour <= endHour) {
                if (hour == endHour && mint > endMinute) {
                    isValid = false;
                    tooLate = true;
                }
            } else {
                isValid = false;
                tooLate = true;
            }
            if (info != null) {
                // The window for the day now on the date wheel is read again, so applyTime
                // refreshes the cached bounds for that day.
                TimingModel model = info.timeInfoMap.get(info.dateDisplayValues.get(datePicker.getValue()));
                if (isValid) {
                    applyTime(hour, mint, model); // apply the exact value
                } else {
                    if (tooEarly) {
                        applyTime(startHour, startMinute, model);
                    }
                    if (tooLate) {
                        applyTime(endHour, endMinute, model);
                    }
                }
            }
        }
    }

    @SuppressLint("NULL_DEREFERENCE")
    private void populate() {
        // Does nothing until createView has found both wheels.
        if (timePicker == null || datePicker == null)
            return;
        if (info != null && info.dateDisplayValues != null && info.timeInfoMap != null) {
            datePicker.setMinValue(0);
            // Date wheel indices 0 to size - 1 map one to one onto dateDisplayValues.
            datePicker.setMaxValue(info.dateDisplayValues.size() - 1);
            datePicker.setDisplayedValues(info.dateDisplayValues.toArray(new String[0]));
            // With a preselected time, the day whose window contains it is selected along with
            // that hour and minute. If no window contains it, nothing is applied here and both
            // wheels keep their current values.
            if (info.currentTimeInMillis > 0) {
                for (String selectedDate : info.dateDisplayValues) {
                    TimingModel model = info.timeInfoMap.get(selectedDate);
                    if (model != null && isInRange(info.currentTimeInMillis, model.startTime, model.returnTime)) {
                        Calendar calendar = OutstationUtils.getIstCalendar();
                        calendar.setTimeInMillis(info.currentTimeInMillis);
                        applyTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), info.timeInfoMap.get(selectedDate));
                        setDateIndex(info.dateDisplayValues.indexOf(selectedDate));
                    }
                }
            } else {
                // Without a preselected time, the first day's start is chosen; Utils has already
                // rounded it up to the interval.
                Calendar cal = OutstationUtils.getIstCalendar();
                cal.setTimeInMillis(info.timeInfoMap.get(info.dateDisplayValues.get(0)).startTime);
                int hoursToSelect = cal.get(Calendar.HOUR_OF_DAY);
                int minsToSelect = cal.get(Calendar.MINUTE);
                applyTime(hoursToSelect, minsToSelect, info.timeInfoMap.get(info.dateDisplayValues.get(0)));
                setDateIndex(info.dateDisplayValues.indexOf(info.dateDisplayValues.get(0)));
            }
            // Runs after applyTime so that, at interval 60, the single minute label uses
            // startMinute of the day just applied.
            setupMinutePicker(timePicker, info.timeInterval);
        }
    }

    /**
     * newVal is the date wheel index. The listener receives the millis that onDateSelected settled
     * on.
     */
    private NumberPicker.OnValueChangeListener valueChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            onDateSelected(newVal);
            if (listener != null) {
                listener.onDateTimeSelected(selectedMillis);
            }
        }
    };

    private void setDateIndex(int index) {
        // Detaching the listener keeps this programmatic change from running onDateSelected and
        // notifying the outer listener.
        datePicker.setOnValueChangedListener(null);
        datePicker.setValue(index);
        datePicker.setOnValueChangedListener(valueChangedListener);
    }

    private void applyTime(int hour, int minute, TimingModel model) {
        // Loads this day's window bounds into the cached fields before the wheels are set, so
        // later clamping in onTimeSelected uses this day.
        if (model != null && info != null) {
            Calendar startCal = OutstationUtils.getIstCalendar();
            startCal.setTimeInMillis(model.startTime);
            Calendar endCal = OutstationUtils.getIstCalendar();
            endCal.setTimeInMillis(model.returnTime);
            startHour = startCal.get(Calendar.HOUR_OF_DAY);
            startMinute = startCal.get(Calendar.MINUTE);
            endHour = endCal.get(Calendar.HOUR_OF_DAY);
            endMinute = endCal.get(Calendar.MINUTE);
            // The time listener is detached while the wheels are set, so this call cannot re-enter
            // onTimeSelected.
            timePicker.setOnTimeChangedListener(null);
            timePicker.setCurrentHour(hour);
            // Example: minute 45 at interval 15 sets index 3.
            timePicker.setCurrentMinute(info.timeInterval != 0 ? minute / info.timeInterval : minute); //setting the index instead of actual minute value
            timePicker.setOnTimeChangedListener(timeChangedListener);
            Calendar calendar = OutstationUtils.getIstCalendar();
            // The date comes from the window's start, so the result lands on that day whatever day
            // selectedMillis held before.
            calendar.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DATE), hour, minute, 0);
            //zeroing the seconds while indexing
            selectedMillis = calendar.getTimeInMillis();
        }
    }

    private void setupMinutePicker(TimePicker timePicker, int interval) {
        // Skipped when there is no interval or no context, which leaves minuteValues as it was.
        if (interval == 0 || !ObjectsUtils.isNonNull(context)) return;
        try {
            // Finds the TimePicker's inner minute wheel by the platform's own "minute" id. If the
            // wheel is absent, the calls below throw and the catch sets minuteValues to null.
            NumberPicker minPicker = (NumberPicker) timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            minuteValues = new ArrayList<>();
            minPicker.setMinValue(0);
            // Number of slots is 60/interval: 5 gives 12, 10 gives 6, 15 gives 4, 20 gives 3, 30
            // gives 2 and 60 gives 1. The highest index is one less.
            int maxValue = (int) (60 / interval);
            minPicker.setMaxValue(maxValue - 1);
            if (context != null) {
                // At interval 60 the only label is the cached startMinute, so every hour shares
                // the minute of the day's start.
                if (interval == 60) {
                    String minu = String.format(context.getResources().getString(R.string.two_digit_integer), startMinute);
                    minuteValues.add(minu);
                } else {
                    // Labels run 0, interval, 2 times interval and so on while below 60, each
                    // formatted with the two_digit_integer resource. Interval 20 gives three
                    // labels: 0, 20 and 40.
                    for (int i = 0; i < 60; i = i + interval) {
                        String minuteVal = String.format(context.getResources().getString(R.string.two_digit_integer), i);
                        minuteValues.add(minuteVal);
                    }
                }
                // Displayed values replace the wheel's numbers, so the wheel's value stays an
                // index into minuteValues.
                minPicker.setDisplayedValues(minuteValues.toArray(new String[0]));
            }
        } catch (Exception ignored) {
            minuteValues = null;
        }
    }

    /**
     * Returns null when there is no context. If no inflater is available it returns the previous
     * view, which is null on the first call. Each successful call inflates a fresh layout and
     * fills it again.
     */
    public View createView() {
        if (context == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return view;
        }
        view = inflater.inflate(R.layout.layout_ola_date_time_picker, null, false);
        if (view != null) {
            timePicker = view.findViewById(R.id.time_picker);
            datePicker = view.findViewById(R.id.date_picker);
            // The date wheel stops at the first and last day instead of wrapping around.
            datePicker.setWrapSelectorWheel(false);
            timePicker.setOnTimeChangedListener(timeChangedListener);
            datePicker.setOnValueChangedListener(valueChangedListener);
            // populate runs after both listeners are attached. applyTime and setDateIndex detach
            // and reattach them around their own changes.
            populate();
        }
        return view;
    }

    /**
     * build copies the three settings without checking them. A null info leaves populate with
     * nothing to show.
     */
    public static class Builder {
        private Context context;
        private DateTimeSelectionListener listener;
        private DateTimePickerInfo info;

        public OlaDateTimePicker build() {
            OlaDateTimePicker picker = new OlaDateTimePicker();
            picker.context = context;
            picker.info = info;
            picker.listener = listener;
            return picker;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setListener(DateTimeSelectionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInfo(DateTimePickerInfo info) {
            this.info = info;
            return this;
        }
    }
}
