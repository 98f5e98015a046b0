/*
 * Shows a date-and-time picker inside an inflated calendar layout and reports the user's choice to
 * a DateTimePickerListener. CalendarPickerBuilder collects the listener, start time and reset flag
 * and copies them onto a new view through the static setters. build() inflates nothing, so
 * inflateView() must run before getRootView() returns a view. Inflation wires both buttons to
 * deBounceOnClick, then refreshView() seeds selectedTime from startTime and mounts a picker whose
 * callbacks update selectedTime and the sub-header. Confirm hands the latest selectedTime to the
 * listener; reset only notifies it.
 */
package yoda.rearch.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import yoda.model.datetime.DateTimePickerInfo;
import yoda.ui.datetime.DateTimeBuilder;
import yoda.ui.datetime.OlaDateTimePicker;
import yoda.ui.datetime.DateTimeSelectionListener;

import quanolor.clicklistener.DebounceClickListener;

public class CalendarPickerView implements DateTimeSelectionListener, DebounceClickListener {


	/**
	 * The time last shown in the sub-header: startTime after each refresh, then whatever the
	 * picker reports; this is what confirm sends.
	 */
	private long selectedTime;

	private Context context;

	private boolean hideResetCta;
	/**
	 * Epoch millis that both seed the selection and start the picker's range; stays 0 if the
	 * builder's setStartTime is never called.
	 */
	private long startTime;
	private TextView resetToNowView;
	private TextView headerText;
	private TextView subHeaderText;
	private LinearLayout timePickerLayout;

	private View rootView;
	private TextView confirmButton;
	private DateTimePickerListener listener;


	public CalendarPickerView(Context mContext) {
		this.context = mContext;

	}

	/**
	 * These setters only store values; nothing on screen changes until inflateView() runs again.
	 */
	static void setHideResetCta(CalendarPickerView calendarView, boolean hideResetCta) {
		calendarView.hideResetCta = hideResetCta;
	}
	static void setListener(CalendarPickerView calendarView, DateTimePickerListener listener) {
		calendarView.listener = listener;
	}

	static void setStartTime(CalendarPickerView calendarView, long startTime) {
		calendarView.startTime = startTime;
	}

	private void addPickerView(View pickerView) {
		// Clears any earlier picker first, so repeated refreshes leave exactly one picker in the
		// container.
		timePickerLayout.removeAllViews();
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		timePickerLayout.addView(pickerView, linearParams);
	}


	private String formatDateTime(long dateTime) {
		Date date = new Date(dateTime);
		// Uses the default locale and time zone, e.g. 5 March at 21:30 gives "5 Mar, 09:30 PM" in
		// an English locale.
		SimpleDateFormat sdf = new SimpleDateFormat("d MMM, hh:mm aa");
		return sdf.format(date);
	}

	private View buildPickerView() {

		DateTimePickerInfo pickerInfo = new DateTimeBuilder().setFromMillis(startTime).setInterval(15).setTillDays(7).build();
		// Registers this view as the listener, so picker selections come back through
		// onDateTimeSelected.
		OlaDateTimePicker picker = new OlaDateTimePicker.Builder().setContext(context).setInfo(pickerInfo).setListener(this).build();
		return picker.createView();
	}

	private String formatSelectedTime(long time) {
		return formatDateTime(time);
	}


	public void inflateView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the caller must attach the view returned by
		// getRootView() itself.
		rootView = inflater.inflate(R.layout.calendar_layout, null);
		headerText = rootView.findViewById(R.id.header_txt);
		subHeaderText = rootView.findViewById(R.id.sub_header_txt);
		timePickerLayout = rootView.findViewById(R.id.timePickerLayout);
		resetToNowView = rootView.findViewById(R.id.reset_to_now_cta);
		confirmButton = rootView.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		resetToNowView.setOnClickListener(this);
		// Must follow the findViewById calls, because refreshView writes to subHeaderText,
		// resetToNowView and timePickerLayout.
		refreshView();
	}

	@Override
	public void onDateTimeSelected(long time) {
		selectedTime = time;
		subHeaderText.setText(formatSelectedTime(selectedTime));
	}



	@Override
	public void deBounceOnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				if(listener != null) {
					// Sends startTime unless the picker has reported a change since the last
					// refresh.
					listener.onTimeConfirmed(selectedTime);
				}

				break;
			case R.id.reset_to_now_cta:
				if(listener != null) {
					// Reset only notifies the listener; selectedTime and the picker are left
					// untouched.
					listener.onResetToNow();
				}
				break;
		}
	}

	/**
	 * Null until inflateView() has run.
	 */
	public View getRootView() {
		return rootView;
	}

	private void refreshView() {
		selectedTime = startTime;
		if(hideResetCta) {
			resetToNowView.setVisibility(View.GONE);
		} else {
			resetToNowView.setVisibility(View.VISIBLE);
		}
		subHeaderText.setText(formatSelectedTime(selectedTime));
		View pickerView = buildPickerView();
		if(pickerView != null) {
			addPickerView(pickerView);
		}
	}

	public static class CalendarPickerBuilder {
		private long startTime;
		private Context context;
		private boolean hideResetCta;
		private DateTimePickerListener listener;

		public CalendarPickerBuilder(Context context) {
			this.context = context;
		}

		/**
		 * Returns an uninflated view; unset options stay false, null or 0.
		 */
		public CalendarPickerView build() {
			CalendarPickerView calendarPickerView = new CalendarPickerView(context);
			CalendarPickerView.setListener(calendarPickerView, listener);
			CalendarPickerView.setHideResetCta(calendarPickerView, hideResetCta);
			CalendarPickerView.setStartTime(calendarPickerView, startTime);
			return calendarPickerView;
		}

		public CalendarPickerBuilder setHideResetCta(boolean hideResetCta) {
			this.hideResetCta = hideResetCta;
			return this;
		}

		public CalendarPickerBuilder setListener(DateTimePickerListener listener) {
			this.listener = listener;
			return this;
		}

		public CalendarPickerBuilder setStartTime(long startTime) {
			this.startTime = startTime;
			return this;
		}

	}
}
