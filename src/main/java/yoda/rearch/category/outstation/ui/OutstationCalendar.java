/*
 * Shows a date-time selection panel for outstation trips: one leave-time picker for one-way trips,
 * or two tabs (leave, return) for round trips. createView inflates the layout and binds views,
 * then setupFromArguments decodes an OutstationInfo from the bundle with Gson and chooses the mode
 * and starting tab. Moving on from the leave step, by Next or by tapping the return tab, requests
 * drop time slots, and the response builds the return picker. Picker selections update leaveTime
 * and returnTime through onDateTimeSelected, and Confirm or Reset report the result through
 * CalendarTimingCallback.
 */
package yoda.rearch.category.outstation.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.outstation.model.CalendarType;
import com.lorvinor.customer.utils.StringUtils;
import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;

import daltetia.AssuredInfoLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import yoda.analytics.outstation.OutstationAnalyticsHelper;
import yoda.extensions.LiveDataExtensionsKt;
import yoda.model.datetime.DateTimePickerInfo;
import yoda.outstation.OutstationUtils;
import yoda.outstation.ui.EmptyOnTabListener;
import yoda.rearch.category.outstation.OutstationApi;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.outstation.analytics.OutstationAnalytics;
import yoda.rearch.models.calendar.CalendarTimingModel;
import yoda.rearch.models.outstation.OutstationInfo;
import yoda.ui.datetime.DateTimeSelectionListener;
import yoda.ui.datetime.OlaDateTimePicker;
import yoda.utils.ObjectsUtils;

@SuppressLint({"NullAway", "NULL_DEREFERENCE", "infer"})
public class OutstationCalendar implements View.OnClickListener, DateTimeSelectionListener {

    // May be null; most view-building methods check it and skip their work when it is missing, but
    // createView and getHeaderText use it directly.
    private Context context;
    // Epoch milliseconds, seeded from OutstationInfo and then overwritten by picker selections;
    // returnTime is used only on the return step.
    private long leaveTime;
    private long returnTime;
    private Bundle arguments;
    // 0 means the leave step and 1 the return step; buildTripSummary and trackReturnAnalytics read
    // this, not the TabLayout's own selected position.
    private int selectedTab;
    // Built lazily the first time the leave tab is needed, then reused.
    private View leaveView;
    private OutstationApi outstationApi;
    private AssuredInfoLayout assuredInfoLayout;
    private View returnView;
    private AppCompatTextView headerText;
    private AppCompatTextView resetButton;
    private View rootView;
    private LayoutInflater layoutInflater;
    private AppCompatTextView subHeaderText;
    private AppCompatTextView nextButton;
    private AppCompatTextView confirmButton;
    private TabLayout tabLayout;
    private OutstationInfo outstationInfo;
    private RelativeLayout timePickerLayout;
    private LinearLayout leaveTabHeader;
    private AppCompatTextView leaveTabHeaderText;
    private LinearLayout returnTabHeader;
    private AppCompatTextView returnTabHeaderText;
    private View tabSeparatorView;
    private CalendarTimingCallback selectionListener;
    private LinearLayout loader;
    private CalendarTimingModel dropTimingsModel;
    // Holds the most recent drop-slot request; its result arrives in timingsCallback.
    private NetworkRequest<CalendarTimingModel, HttpsErrorCodes> timingRequest;
    private String analyticsSource;
    private RideServiceViewModel rideService;

    // Receives drop-slot results; both paths hide the loader and reinstall tabSelectedListener,
    // which was swapped out while the request ran.
    private ResponseCallback<CalendarTimingModel, HttpsErrorCodes> timingsCallback = new ResponseCallback<CalendarTimingModel, HttpsErrorCodes>() {

        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
            showLoader(false);
            // On failure the panel falls back to the leave tab, building its picker first if
            // needed, preset to the current leaveTime so the user's choice is kept.
            if (leaveView == null && outstationInfo.pickupInfo != null) {
                outstationInfo.pickupInfo.currentTimeInMillis = leaveTime;
                leaveView = createPicker(outstationInfo.pickupInfo);
            }
            if (leaveView != null) {
                selectTab(0);
            }
            tabLayout.setOnTabSelectedListener(tabSelectedListener);
        }

        @Override
        public void onSuccess(CalendarTimingModel timingModel) {
            onDropTimingsLoaded(timingModel);
        }
    };
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Nothing to do
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Stores the tab position so later summaries and analytics know which step is active.
            selectedTab = tab.getPosition();

            switch (selectedTab) {
                case 0:
                    showNextButton();

                    // Presets the picker to leaveTime so returning to this tab shows the last
                    // chosen leave time.
                    if (leaveView == null && outstationInfo.pickupInfo != null) {
                        outstationInfo.pickupInfo.currentTimeInMillis = leaveTime;
                        leaveView = createPicker(outstationInfo.pickupInfo);
                    }

                    if (leaveView != null) {
                        setTimePickerView(leaveView);
                    }

                    updateTabStyles(true);
                    break;
                case 1:
                    // API call for fetching timing for "Return by" tab
                    tabLayout.setOnTabSelectedListener(new EmptyOnTabListener());
                    fetchDropTimeSlots(leaveTime, outstationInfo.minTripTime);
                    break;
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Nothing to do
        }
    };

    // One-way mode has no return step, so tabs are hidden and Confirm replaces Next at once.
    private void updateHeaderForMode(boolean isOneWay) {
        showConfirmButton();
        tabLayout.setVisibility(View.GONE);
        if (context != null) {
            headerText.setText(getHeaderText(isOneWay));
        }
    }

    // Adds exactly two tabs; tab 1 gets its custom header here, while tab 0's header is attached
    // later by updateTabStyles.
    private void showTabs() {
        if (context != null) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());
            headerText.setText(getHeaderText(false));
            tabLayout.getTabAt(1).setCustomView(returnTabHeader);
            tabSeparatorView.setVisibility(View.VISIBLE);
        }
    }

    private void hideResetButton() {
        resetButton.setVisibility(View.GONE);
    }

    private void initLeaveTab() {
        if (context != null) {
            // Each tab inflates its own copy of the same header layout, so the two header texts
            // can be coloured separately.
            leaveTabHeader = (LinearLayout) layoutInflater.inflate(R.layout.layout_new_outstation_tab_header, null, false);
            leaveTabHeaderText = leaveTabHeader.findViewById(R.id.tab_header_txt);
            leaveTabHeaderText.setText(context.getResources().getString(R.string.leave_on));
        }
    }

    private void initReturnTab() {
        if (context != null) {
            returnTabHeader = (LinearLayout) layoutInflater.inflate(R.layout.layout_new_outstation_tab_header, null, false);
            returnTabHeaderText = returnTabHeader.findViewById(R.id.tab_header_txt);
            returnTabHeaderText.setText(context.getResources().getString(R.string.return_by));
        }
    }

    // Needs a bundle holding "calender_info", because outstationInfo is read unconditionally right
    // after the optional decode.
    private void setupFromArguments() {
        if (arguments != null) {
            Gson gson = new Gson();
            outstationInfo = gson.fromJson(arguments.getString("calender_info"), OutstationInfo.class);
        }
        leaveTime = outstationInfo.leaveDate;
        returnTime = outstationInfo.returnDate;
        // One-way mode is used only when the calendar opens on the leave step for a ride type
        // equal to "one_way"; every other case uses the two-tab layout.
        if ((outstationInfo.calendarType == CalendarType.LEAVE) && "one_way".equals(outstationInfo.selectedRideType)) {
            leaveView = createPicker(outstationInfo.pickupInfo);
            if (leaveView != null) {
                setTimePickerView(leaveView);
                updateHeaderForMode(true);
            }
            updateResetVisibility();
            subHeaderText.setText(getSubHeaderText(leaveTime));
        } else {
            showTabs();
            switch (outstationInfo.calendarType) {
                // Opening on the leave step builds the leave picker and shows the start-time sub
                // header.
                case LEAVE:
                    updateResetVisibility();
                    selectedTab = 0;
                    leaveView = createPicker(outstationInfo.pickupInfo);
                    if (leaveView != null) {
                        selectTab(0);
                    }
                    subHeaderText.setText(getSubHeaderText(leaveTime));
                    updateTabStyles(true);
                    break;
                case RETURN:
                    hideResetButton();
                    selectedTab = 1;
                    // Drop picker info saved by an earlier onDropTimingsLoaded is reused, which
                    // avoids another network call; otherwise slots are fetched for the stored
                    // leave date.
                    if (ObjectsUtils.isNonNull(outstationInfo.dropInfo)) {
                        dropTimingsModel = outstationInfo.dropTimings;
                        returnView = createPicker(outstationInfo.dropInfo);
                        if (returnView != null) {
                            selectTab(1);
                        }
                    } else {
                        tabLayout.setOnTabSelectedListener(new EmptyOnTabListener());
                        fetchDropTimeSlots(outstationInfo.leaveDate, outstationInfo.minTripTime);
                    }

                    updateTabStyles(false);
                    subHeaderText.setText(buildTripSummary());
                    break;
            }
        }

        // A disclaimer text from the server shows the assured banner; an empty one hides it.
        if (ObjectsUtils.isNotEmpty(outstationInfo.assuredDisclaimerText)) {
            assuredInfoLayout.setVisibility(View.VISIBLE);
            assuredInfoLayout.bindInfo(outstationInfo.assuredDisclaimerText,
                    outstationInfo.assuredDisclaimerImageUrl, R.drawable.icr_info_grey_background);
        } else {
            assuredInfoLayout.setVisibility(View.GONE);
        }
    }

    // A sub header supplied in OutstationInfo wins; otherwise it reads "starting" plus the
    // formatted time, or an empty string without a context.
    private String getSubHeaderText(long timeInMillis) {
        if (ObjectsUtils.isNotEmpty(outstationInfo.calendarSubHeader)) {
            return outstationInfo.calendarSubHeader;
        } else {
            return (context != null ? (context.getResources().getString(R.string.starting) + ' '
                    + OutstationUtils.formatDateTime(timeInMillis)) : "");
        }
    }

    // In round-trip mode the time is routed by the TabLayout's selected position, so a selection
    // on tab 0 changes only leaveTime and one on tab 1 changes only returnTime.
    @Override
    public void onDateTimeSelected(long selectedTimeInMillis) {
        if ("one_way".equalsIgnoreCase(outstationInfo.selectedRideType)) {
            leaveTime = selectedTimeInMillis;
        } else {
            switch (tabLayout.getSelectedTabPosition()) {
                case 0:
                    leaveTime = selectedTimeInMillis;
                    break;
                case 1:
                    returnTime = selectedTimeInMillis;
                    subHeaderText.setText(buildTripSummary());
                    break;
            }
        }
        // Rebuilt for every selection; on the leave step buildTripSummary falls back to the
        // start-time sub header.
        subHeaderText.setText(buildTripSummary());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Next starts the return step: reset is hidden, slots are fetched for the chosen leave
            // time, and the return tab is styled as active.
            case R.id.btn_next:
                hideResetButton();
                fetchDropTimeSlots(leaveTime, outstationInfo.minTripTime);
                updateTabStyles(false);
                OutstationAnalyticsHelper.logLeaveTimeSelected(leaveTime, "leave_next_clicked", outstationInfo.selectedRideType);
                break;

            case R.id.btn_confirm:
                if (selectionListener != null) {
                    // Clears the shared loading flag before reporting both times and the cached
                    // drop timings to the listener.
                    rideService.getLoadingLive().setValue(false);
                    selectionListener.onCalendarTimingSelected(leaveTime, returnTime, outstationInfo.dropTimings);
                    trackReturnAnalytics();
                    OutstationAnalyticsHelper.logCalendarConfirm(leaveTime, returnTime, outstationInfo.selectedRideType);
                }
                break;

            case R.id.reset_btn:
                if (ObjectsUtils.isNonNull(selectionListener)) {
                    // Zero times with null timings tell the listener that the selection was
                    // cleared.
                    selectionListener.onCalendarTimingSelected(0, 0, null);
                }
                break;
        }
    }

    // On the return step the summary holds both dates and the trip length. For example, leave at
    // 10:00 on day 1 and return at 15:30 on day 3 gives 53.5 hours; toDays gives 2, toHours gives
    // 53, and 53 minus 48 leaves 5, so the text ends "(2 days 5 hrs package)". Leftover minutes
    // are dropped, and a zero part is left out.
    private String buildTripSummary() {
        String tripDaysText;
        String tripHoursText;
        if (selectedTab == 1) {
            // Both ends are cut to whole seconds before subtracting, so millisecond parts cannot
            // change the result.
            long tripDuration = truncateToSeconds(returnTime) - truncateToSeconds(leaveTime);
            int tripDays = (int) TimeUnit.MILLISECONDS.toDays(tripDuration);
            long tripHours = TimeUnit.MILLISECONDS.toHours(tripDuration) - (tripDays * 24);

            if (tripDays == 0) {
                tripDaysText = "";
            } else {
                tripDaysText = tripDays > 1 ? (tripDays + " days ") : (tripDays + " day ");
            }

            if (tripHours == 0) {
                tripHoursText = "";
            } else {
                tripHoursText = tripHours > 1 ? (tripHours + " hrs ") : (tripHours + " hr ");
            }

            String startDate = StringUtils.formatDate(leaveTime);
            String endDate = StringUtils.formatDate(returnTime);

            return startDate + " - " + endDate + " (" + tripDaysText + tripHoursText + "package)";
        } else {
            return getSubHeaderText(leaveTime);
        }
    }

    private long truncateToSeconds(long timestamp) {
        // For example, 1234567 becomes 1234000.
        return (timestamp / 1000) * 1000;
    }

    // Registers this object as the picker's listener, so every selection arrives in
    // onDateTimeSelected.
    private View createPicker(DateTimePickerInfo dateTimePickerInfo) {
        OlaDateTimePicker picker = new OlaDateTimePicker.Builder().setContext(context)
                .setInfo(dateTimePickerInfo).setListener(this).build();
        return picker.createView();
    }

    private void selectTab(int position) {
        // A programmatic select would otherwise fire onTabSelected, which for tab 1 would start
        // another drop-slot fetch, so the empty listener is in place during the select.
        tabLayout.setOnTabSelectedListener(new EmptyOnTabListener());
        tabLayout.getTabAt(position).select();

        tabLayout.setOnTabSelectedListener(tabSelectedListener);

        // Each tab brings its own button: Next on the leave tab, Confirm on the return tab.
        switch (position) {
            case 0:
                updateResetVisibility();
                showNextButton();
                setTimePickerView(leaveView);
                break;
            case 1:
                hideResetButton();
                showConfirmButton();
                setTimePickerView(returnView);
                break;
        }
    }

    // The active tab's header is black and the other one grey; only the leave branch also resets
    // the sub header, because the return branch's callers set the trip summary themselves.
    private void updateTabStyles(boolean isToLaveTabSelected) {
        if (context != null) {
            if (isToLaveTabSelected) {
                updateResetVisibility();
                leaveTabHeaderText.setVisibility(View.VISIBLE);
                leaveTabHeaderText.setTextColor(context.getResources().getColor(com.razorpay.R.color.black));
                returnTabHeaderText.setTextColor(context.getResources().getColor(R.color.color_61000000));
                tabLayout.getTabAt(0).setCustomView(leaveTabHeader);
                subHeaderText.setText(getSubHeaderText(leaveTime));
            } else {
                hideResetButton();
                leaveTabHeaderText.setVisibility(View.VISIBLE);
                leaveTabHeaderText.setTextColor(context.getResources().getColor(R.color.color_61000000));
                returnTabHeaderText.setTextColor(context.getResources().getColor(com.razorpay.R.color.black));
                tabLayout.getTabAt(0).setCustomView(leaveTabHeader);
            }
        }
    }

    private void setTimePickerView(View pickerView) {
        // Removes any previous picker first, so the container holds only one at a time.
        timePickerLayout.removeAllViews();
        RelativeLayout.LayoutParams timePickerParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timePickerLayout.addView(pickerView, timePickerParams);
    }

    private DateTimePickerInfo buildPickerInfo(CalendarTimingModel calendarTimingModel) {
        DateTimePickerInfo pickerInfo = new DateTimePickerInfo();
        // With no timings the info stays blank; when present, the map keys in iteration order
        // become the selectable dates.
        if (ObjectsUtils.isNotEmptyMap(calendarTimingModel.timings)) {
            // A placeholder start time; onDropTimingsLoaded overwrites it with returnTime.
            pickerInfo.currentTimeInMillis = System.currentTimeMillis();
            pickerInfo.dateDisplayValues = new ArrayList<>(calendarTimingModel.timings.keySet());
            pickerInfo.timeInterval = calendarTimingModel.interval;
            pickerInfo.timeInfoMap = calendarTimingModel.timings;
        }
        return pickerInfo;
    }

    private void showConfirmButton() {
        nextButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
    }

    private void onDropTimingsLoaded(CalendarTimingModel timingModel) {
        // A null model or one with no timings only hides the loader and restores the listener, so
        // the current tab stays as it was.
        showLoader(false);
        if (ObjectsUtils.isNonNull(timingModel) && ObjectsUtils.isNotEmptyMap(timingModel.timings)) {
            selectedTab = 1;
            DateTimePickerInfo dropPickerInfo = buildPickerInfo(timingModel);
            // Stored on outstationInfo so Confirm can report the timings and a later RETURN
            // opening can reuse them.
            outstationInfo.dropTimings = timingModel;
            outstationInfo.dropInfo = dropPickerInfo;
            // A return time earlier than the leave time, such as an unset zero, is replaced by the
            // server's suggested start.
            if (returnTime < leaveTime) {
                returnTime = timingModel.returnStartTime;
            }
            dropPickerInfo.currentTimeInMillis = returnTime;
            returnView = createPicker(dropPickerInfo);
            if (returnView != null) {
                selectTab(1);
                subHeaderText.setText(buildTripSummary());
                updateTabStyles(false);
            }
        }
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
    }

    private void fetchDropTimeSlots(long leaveTime, int minTripTime) {
        showLoader(true);
        Map<String, Object> queryMap = new HashMap<>();
        // The server expects seconds; for example, 1700000000123 ms is sent as "1700000000".
        queryMap.put("pickup_time", String.valueOf(leaveTime / 1000));
        queryMap.put("minimum_trip_time", String.valueOf(minTripTime));
        // Uses whatever booking id the shared repository currently holds.
        String bookingId = (String) BookingRepository.getInstance().getBookingIdLive().getValue();
        timingRequest = outstationApi.fetchDropTimeSlots(queryMap, bookingId);
        timingRequest.enqueue("v4/ola_outstation/drop_time_slots", timingsCallback);
    }

    private String getHeaderText(boolean isOnWay) {
        // A header supplied in OutstationInfo wins over the built-in one-way or two-way strings.
        if (ObjectsUtils.isNotEmpty(outstationInfo.calendarHeader)) {
            return outstationInfo.calendarHeader;
        } else {
            return isOnWay ? context.getResources().getString(R.string.outstation_one_way) :
                    context.getResources().getString(R.string.outstation_two_way);
        }
    }

    private void showLoader(boolean showLoader) {
        // The loader and the picker area are never visible together.
        timePickerLayout.setVisibility(showLoader ? View.GONE : View.VISIBLE);
        loader.setVisibility(showLoader ? View.VISIBLE : View.GONE);
    }

    public View createView() {
        // Call after build with a non-null context; returns null if the inflater or the layout
        // cannot be obtained.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            rootView = layoutInflater.inflate(R.layout.layout_new_outstation_calendar, null, false);

            if (rootView != null) {
                headerText = rootView.findViewById(R.id.header_txt);
                resetButton = rootView.findViewById(R.id.reset_btn);
                subHeaderText = rootView.findViewById(R.id.sub_header_txt);
                assuredInfoLayout = rootView.findViewById(R.id.assured_info_layout);
                nextButton = rootView.findViewById(R.id.btn_next);
                confirmButton = rootView.findViewById(R.id.btn_confirm);
                tabLayout = rootView.findViewById(R.id.tab_layout);
                tabLayout.setTabRippleColor(null);
                timePickerLayout = rootView.findViewById(R.id.timePickerLayout);
                loader = rootView.findViewById(R.id.loader);
                tabSeparatorView = rootView.findViewById(R.id.tab_seperator_view);
                nextButton.setOnClickListener(this);
                resetButton.setOnClickListener(this);
                confirmButton.setOnClickListener(this);
                // Tab headers must exist before setupFromArguments, because showTabs and
                // updateTabStyles attach and style them.
                initLeaveTab();
                initReturnTab();
                setupFromArguments();
            }
        }

        return rootView;
    }

    private void trackReturnAnalytics() {
        // Departure analytics are logged only when Confirm was pressed on the return step.
        if (selectedTab == 1) {
            OutstationAnalytics.logDepartureDateSelected(analyticsSource);
        }
    }

    private void updateResetVisibility() {
        // Reset is hidden while the ride service is loading (a missing value counts as not
        // loading) or when OutstationInfo disables it.
        resetButton.setVisibility(LiveDataExtensionsKt.valueOrDefault(rideService.getLoadingLive(), false) || outstationInfo.isToDisableReset ? View.GONE : View.VISIBLE);
    }

    //Builder
    public static class Builder {

        private Context context;
        private Bundle bundle;
        private CalendarTimingCallback listener;
        private OutstationApi outstationApi;
        private String sourceScreen;
        private RideServiceViewModel rideService;

        public Builder withOutstationApi(OutstationApi outstationApi) {
            this.outstationApi = outstationApi;
            return this;
        }

        public OutstationCalendar build() {
            // Copies the collected values without checks; any setter not called leaves its field
            // null.
            OutstationCalendar instance = new OutstationCalendar();
            instance.context = context;
            instance.arguments = bundle;
            instance.selectionListener = listener;
            instance.outstationApi = outstationApi;
            instance.rideService = rideService;
            instance.analyticsSource = sourceScreen;
            return instance;
        }

        public Builder withBundle(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withListener(CalendarTimingCallback callback) {
            this.listener = callback;
            return this;
        }

        public Builder withSourceScreen(String sourceScreen) {
            this.sourceScreen = sourceScreen;
            return this;
        }

        public Builder withRideService(RideServiceViewModel rideService) {
            this.rideService = rideService;
            return this;

        }
    }
}
