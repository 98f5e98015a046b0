/*
 * Builds the outstation calendar sheet for either the leave or the return step. The setters must
 * come first: build reads the context and arguments, parses the calendar info, picks that step's
 * picker info, and inflates and wires the layout, so getView gives null before build. The picker
 * calls back onDateTimeSelected, which keeps selectedTime and the summary line current. Confirm
 * then turns selectedTime into the leave or return date, logs it and passes both dates with the
 * calendar type to the listener.
 */
package feature.datetime.calendar.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.outstation.model.CalendarListener;
import com.lorvinor.customer.outstation.model.CalendarSelection;
import com.lorvinor.customer.outstation.model.CalendarType;
import com.lorvinor.customer.outstation.model.OutstationCalendarInfo;

import java.util.Date;

import feature.datetime.calendar.TimeRangeListener;
import yoda.analytics.outstation.OutstationAnalyticsHelper;
import yoda.model.datetime.DateTimePickerInfo;
import yoda.outstation.OutstationUtils;
import yoda.ui.datetime.DateTimeSelectionListener;
import yoda.ui.datetime.OlaDateTimePicker;

/**
 * The outstation calendar sheet for one step (leave or return, from the "calender_info" JSON of an
 * {@link OutstationCalendarInfo} in the arguments): a date and time picker over that step's slots,
 * Confirm telling the {@link CalendarListener} the dates, and Reset telling a listener that is also
 * a {@link TimeRangeListener} the server's default times.
 */
public class CalendarViewBuilder implements DateTimeSelectionListener {

    private Context context;
    private Bundle arguments;
    private CalendarListener listener;
    private OutstationCalendarInfo info;
    /**
     * Starts at the picker info's current time and follows each pick; Confirm reads it when
     * tapped.
     */
    private long selectedTime;
    private View view;
    private TextView summaryText;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    /** The sheet needs nothing more of the app: its slots come in the calendar info. */
    public void setAppComponent(AppComponent appComponent) {
    }

    public void setListener(CalendarListener listener) {
        this.listener = listener;
    }

    public CalendarViewBuilder build() {
        info = new Gson().fromJson(arguments.getString("calender_info"), OutstationCalendarInfo.class);
        // Any type other than RETURN, a null one included, is handled as the leave step.
        boolean leave = info.mCalendarType != CalendarType.RETURN;
        DateTimePickerInfo pickerInfo = leave ? info.pickupDateTimePickerInfo : info.returnDateTimePickerInfo;
        selectedTime = pickerInfo.currentTimeInMillis;
        view = LayoutInflater.from(context).inflate(R.layout.layout_new_outstation_calendar, null, false);
        ((TextView) view.findViewById(R.id.header_txt)).setText(leave ? R.string.leave_on : R.string.return_by);
        summaryText = view.findViewById(R.id.sub_header_txt);
        summaryText.setText(OutstationUtils.formatDateTime(selectedTime));
        // These parts of the layout are not used by this one-step sheet and are hidden.
        for (int id : new int[]{R.id.btn_next, R.id.tab_layout, R.id.loader, R.id.assured_info_layout, R.id.tab_seperator_view}) {
            view.findViewById(id).setVisibility(View.GONE);
        }
        View picker = new OlaDateTimePicker.Builder().setContext(context).setInfo(pickerInfo).setListener(this).build().createView();
        // With a null picker view the sheet has no picker, and selectedTime stays at the picker
        // info's current time.
        if (picker != null) {
            ((ViewGroup) view.findViewById(R.id.timePickerLayout)).addView(picker);
        }
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // On the leave step the pick is the leave date and there is no return date; on the
            // return step the leave date comes from the info. Example: a return pick T sends leave
            // mLeaveDate, return T; a leave pick T logs a return time of 0.
            Date leaveDate = new Date(leave ? selectedTime : info.mLeaveDate);
            Date returnDate = leave ? null : new Date(selectedTime);
            OutstationAnalyticsHelper.logCalendarConfirm(leaveDate.getTime(), leave ? 0 : selectedTime, info.mSelectedRideType);
            listener.onDateConfirmed(new CalendarSelection(leaveDate, returnDate), info.mCalendarType);
        });
        view.findViewById(R.id.reset_btn).setOnClickListener(v -> {
            // Reset only reaches a listener that also implements TimeRangeListener, passing the
            // server's default dates; this sheet's own selection is left unchanged.
            if (listener instanceof TimeRangeListener) {
                ((TimeRangeListener) listener).onTimesChanged(info.mDefaultPickupDate, info.mDefaultReturnDate);
            }
        });
        return this;
    }

    public View getView() {
        return view;
    }

    @Override
    public void onDateTimeSelected(long selectedTimeInMillis) {
        // Relies on build having set summaryText.
        selectedTime = selectedTimeInMillis;
        summaryText.setText(OutstationUtils.formatDateTime(selectedTime));
    }
}
