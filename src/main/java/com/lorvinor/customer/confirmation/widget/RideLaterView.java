/*
 * Shows a scheduled pickup time and lets the user change it in a dialog with a date picker and a
 * time picker. The stored time is set from outside with setPickupTime. It is replaced only when
 * the user confirms a different time at least getMinMinutes ahead of now; a pick that is too early
 * opens an error dialog instead. While the dialog is open, clampTimePicker keeps the time between
 * now plus the minimum and the upper limit fixed when the dialog opened. After a change the text
 * is refreshed and the RideLaterTimeChangeListener, which must be set beforehand, is told the new
 * time.
 */
package com.lorvinor.customer.confirmation.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.RideType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RideLaterView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private View rootView;
    private TextView timeTextView;
    /**
     * Pickup time in epoch milliseconds; 0 until setPickupTime is called, and changed only by that
     * method or by confirming the dialog.
     */
    private long rideLaterTime;
    private RideLaterTimeChangeListener timeChangeListener;

    public RideLaterView(Context context) {
        this(context, null);
        this.context = context;
    }

    public RideLaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            rootView = inflater.inflate(R.layout.ride_later_view, this, true);
            timeTextView = (TextView) rootView.findViewById(R.id.ride_later_time_textview);
            timeTextView.setOnClickListener(this);
        }
    }

    /**
     * Upper limit of the booking window, in minutes, from the configured ride-later threshold. A
     * value of 0 or less falls back to 30 days, which is 43200 minutes, and the result is cast to
     * int.
     */
    protected int getMaxMinutes() {
        final long threshold = AppComponent.getInstance(context).getConfiguration().getRideLaterThreshold();
        return (int) TimeUnit.MINUTES.toMinutes(threshold > 0 ? threshold : (int) TimeUnit.DAYS.toMinutes(30));
    }

    /**
     * Lower limit in minutes for point-to-point rides, taken from the session; 0 falls back to 1
     * hour plus 15 minutes, so 75 minutes.
     */
    protected int getMinMinutes() {
        int minutes = CustomerSession.getInstance(getContext()).getRideLaterMinThreshold(RideType.P2P);
        return (int) (minutes != 0 ? TimeUnit.MINUTES.toMinutes(minutes) : TimeUnit.HOURS.toMinutes(1) + TimeUnit.MINUTES.toMinutes(15));
    }

    public long getRideLaterTime() {
        return rideLaterTime;
    }

    @Override
    public void onClick(View v) {
        showDateTimePicker();
    }

    public void setPickupTime(long time) {
        this.rideLaterTime = time;
        updateTimeText();
    }

    public void setRideLaterTimeChangeListener(RideLaterTimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    /**
     * Shows the day, the short month name and the 24-hour time in the default locale, without the
     * year.
     */
    private void updateTimeText() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(rideLaterTime);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault());
        timeTextView.setText(format.format(c.getTime()));
    }

    private void showDateTimePicker() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // The pickers are inflated with a Holo-themed context, so they use that theme whatever
            // the app theme is.
            LayoutInflater positiveInflater = layoutInflater.cloneInContext(new ContextThemeWrapper(context,
                    android.R.style.Theme_Holo));
            if (positiveInflater == null) return;

            View rootView = positiveInflater.inflate(R.layout.view_date_time_picker, null, false);
            final DatePicker datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) rootView.findViewById(R.id.time_picker);

            // Setup dates
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(rideLaterTime);
            // Holds the current time first: the minimum date is read from it before it is moved
            // forward by the maximum minutes, so these two steps must stay in this order.
            Calendar max = Calendar.getInstance();
            max.setTime(new Date());
            datePicker.setMinDate(max.getTime().getTime() - 1000);
            max.add(Calendar.MINUTE, getMaxMinutes());
            // Captured once when the dialog opens, so the upper limit does not move while the
            // dialog stays open, unlike the minimum, which clampTimePicker recomputes on each
            // change.
            final Date maxDate = max.getTime();
            datePicker.setMaxDate(max.getTime().getTime());
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // A new date may put the combined time outside the window; only the
                            // time picker is pulled back.
                            clampTimePicker(view, timePicker, maxDate);
                        }
                    });
            datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            // Setup time.
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    clampTimePicker(datePicker, view, maxDate);
                }
            });

            final AlertDialog dialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Dialog)
                    .setView(rootView)
                    .setPositiveButton(context.getString(R.string.ride_summary_done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts from the stored time, so seconds and milliseconds carry over;
                            // only year, month, day, hour and minute come from the pickers.
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(rideLaterTime);
                            c.set(Calendar.YEAR, datePicker.getYear());
                            c.set(Calendar.MONTH, datePicker.getMonth());
                            c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                            c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                            // Rejects a time earlier than now plus the minimum and leaves the
                            // stored time unchanged. Example with a 75-minute minimum: at 10:00 a
                            // pick of 11:00 is before 11:15 and is refused, while 11:20 passes.
                            if (c.getTimeInMillis() < System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(getMinMinutes())) {
                                showCityTaxiFailureDialog();
                                return;
                            }
                            dialog.dismiss();
                            // An unchanged time neither refreshes the text nor calls the listener.
                            if (c.getTimeInMillis() == rideLaterTime) {
                                return;
                            } else {
                                rideLaterTime = c.getTimeInMillis();
                                updateTimeText();
                                timeChangeListener.onRideLaterTimeChanged(rideLaterTime);
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reset time.
                            Calendar c = Calendar.getInstance();
                            // Only the time picker is put back. The dialog is built anew on each
                            // tap, so the next one starts from the stored time anyway.
                            c.setTimeInMillis(rideLaterTime);
                            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
                            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
                            dialog.dismiss();
                        }
                    }).create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Builds the combined date and time from both pickers and moves only the time picker. It goes
     * to the hour and minute of maxDate when the time is at or after maxDate, or to now plus the
     * minimum when the time is earlier than that. Example with a 75-minute minimum at 10:00:
     * choosing today at 10:30 sets the picker to 11:15, and the date is never changed.
     */
    private void clampTimePicker(DatePicker datePicker, TimePicker timePicker, Date maxDate) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, datePicker.getYear());
        c.set(Calendar.MONTH, datePicker.getMonth());
        c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        c.set(Calendar.MINUTE, timePicker.getCurrentMinute());

        Calendar min = Calendar.getInstance();
        min.add(Calendar.MINUTE, getMinMinutes());

        if (!c.getTime().before(maxDate)) {
            timePicker.setCurrentHour(maxDate.getHours());
            timePicker.setCurrentMinute(maxDate.getMinutes());
        } else if (c.getTime().before(min.getTime())) {
            timePicker.setCurrentHour(min.getTime().getHours());
            timePicker.setCurrentMinute(min.getTime().getMinutes());
        }
    }

    /**
     * Tells the user the pickup time is too early; the OK button only dismisses the dialog.
     */
    protected void showCityTaxiFailureDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View v = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
            final AlertDialog dialog = new AlertDialog.Builder(context).setView(v).create();
            ((TextView) v.findViewById(R.id.item_header)).setText(getResources().getString(R.string.ride_later_city_taxi_failure_header));
            ((TextView) v.findViewById(R.id.item_message)).setText(getResources().getString(R.string.make_sure_pickup_time_after_an_hour));
            v.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called with the new pickup time in milliseconds only after a confirmed change that differs
     * from the old time.
     */
    public interface RideLaterTimeChangeListener {
        void onRideLaterTimeChanged(long timeMillis);
    }
}
