/*
 * Drives a two-tab pickup/return date-time picker. Tab 0 shows the pickup picker. Choosing tab 1
 * or pressing Next sends a drop-slots request with the pickup time and the minimum trip time, and
 * a successful reply builds the return picker and switches to tab 1. Each picker reports picks
 * through onDateTimeSelected, which updates the pickup or return time from the ride mode, calendar
 * type and selected tab, and the summary line shows the length of the package. The tab listener is
 * swapped out during requests and during selection made by the code itself, so a tab change cannot
 * start a second fetch.
 */
package yoda.outstation.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.tabs.TabLayout;
import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.outstation.http.DropSlotsApi;
import com.lorvinor.customer.outstation.model.CalendarType;
import com.lorvinor.customer.outstation.model.DropSlotsModel;
import com.lorvinor.customer.outstation.model.OutstationCalendarInfo;
import com.lorvinor.customer.utils.MessageDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import yoda.analytics.outstation.OutstationAnalyticsHelper;
import yoda.model.datetime.DateTimePickerInfo;
import yoda.outstation.OutstationUtils;
import yoda.ui.datetime.DateTimeSelectionListener;
import yoda.ui.datetime.OlaDateTimePicker;
import yoda.utils.ObjectsUtils;

@SuppressLint({"NullAway", "NULL_DEREFERENCE", "infer"})
public class OutstationCalendar implements View.OnClickListener, DateTimeSelectionListener {

    private DropSlotsApi outstationService;
    private AppCompatTextView summaryText;
    private AppCompatTextView returnTabLabel;
    private AppCompatTextView pickupTabLabel;
    private AppCompatTextView pickupDateText;
    private RelativeLayout calendarContainer;
    // Both values are in milliseconds. The pickup time is sent to the server in seconds, and the
    // server's return start is converted from seconds.
    private long pickupTimeMillis, returnTimeMillis;
    private Context context;
    private View pickupView, returnView;
    private AppCompatButton nextButton, confirmButton;
    private NetworkRequest<DropSlotsModel, HttpsErrorCodes> dropSlotsCall;
    private MessageDialog errorDialog;
    private LinearLayout tabCustomView;
    // Holds the ride mode, ride type, calendar type, minimum trip time and both picker infos.
    // onSuccess replaces its returnDateTimePickerInfo.
    private OutstationCalendarInfo calendarInfo;


    // Confirm only logs the chosen times. Next starts the drop-slot fetch and restyles the tabs
    // for the return step at once, before any reply arrives.
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            OutstationAnalyticsHelper.logCalendarConfirm(pickupTimeMillis, returnTimeMillis, calendarInfo.mSelectedRideType);
        } else if (id == R.id.btn_next) {
            fetchDropSlots(pickupTimeMillis, calendarInfo.minTripTime);
            updateTabViews(false);
            OutstationAnalyticsHelper.logLeaveTimeSelected(pickupTimeMillis, "leave_next_clicked", calendarInfo.mSelectedRideType);
        }
    }

    // Shared by every drop-slot request. It restores tabSelectedListener on success, and the error
    // dialog's OK restores it on failure.
    private ResponseCallback<DropSlotsModel, HttpsErrorCodes> dropSlotsCallback = new ResponseCallback<DropSlotsModel, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
            if (context != null) {
                String reason = context.getString(R.string.generic_failure_header);
                String text = context.getString(R.string.generic_failure_desc);
                // A non-empty reason or text from the server overrides the generic failure
                // strings. Each one is checked on its own, so a reply may replace only one of
                // them.
                if (httpsErrorCodes != null) {
                    if (ObjectsUtils.isNotEmpty(httpsErrorCodes.getReason())) {
                        reason = httpsErrorCodes.getReason();
                    }
                    if (ObjectsUtils.isNotEmpty(httpsErrorCodes.getText())) {
                        text = httpsErrorCodes.getText();
                    }
                }
                showErrorDialog(reason, text);
            }
        }

        @Override
        public void onSuccess(DropSlotsModel dropSlotsModel) {
            // Restored first, so the return tab works again even when the reply has no slots and
            // nothing else changes.
            tabLayout.setOnTabSelectedListener(tabSelectedListener);
            if (ObjectsUtils.isNonNull(dropSlotsModel) && ObjectsUtils.isNotEmptyMap(dropSlotsModel.dropSlots)) {
                DateTimePickerInfo dateTimePickerInfo = OutstationUtils.buildPickerInfo(dropSlotsModel.dropSlots);
                calendarInfo.returnDateTimePickerInfo = dateTimePickerInfo;
                // A return earlier than the pickup, such as the initial 0 or a value left over
                // after the pickup moved later, is replaced by the server's returnStartTime. That
                // value is in seconds: 3600 becomes 3,600,000 ms.
                if (returnTimeMillis < pickupTimeMillis) {
                    returnTimeMillis = TimeUnit.SECONDS.toMillis(dropSlotsModel.returnStartTime);
                }
                // Starts the return picker on the chosen return time. The return view is rebuilt
                // on every successful reply, so it reflects the latest slots.
                calendarInfo.returnDateTimePickerInfo.currentTimeInMillis = returnTimeMillis;
                returnView = buildDateTimePicker(calendarInfo.returnDateTimePickerInfo);
                // If no view could be built, the tab stays where it is and the summary does not
                // change.
                if (returnView != null) {
                    selectTab(1);
                    summaryText.setText(getDurationText());
                    updateTabViews(false);
                }
            }
        }
    };
    private TabLayout tabLayout;
    // Integer division drops the sub-second part: 12,345 ms becomes 12,000 ms.
    private long truncateToSeconds(long timeInMillis) {
        return (timeInMillis / 1000) * 1000;
    }
    private TabLayout.OnTabSelectedListener tabSelectedListener =
            new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    switch (position) {
                        case 0:
                            showNextButton();
                            // The pickup picker is built once, starting at the current pickup
                            // time. Later visits reuse the same view, so earlier scrolling in it
                            // is kept.
                            if (pickupView == null) {
                                calendarInfo.pickupDateTimePickerInfo.currentTimeInMillis = pickupTimeMillis;
                                pickupView = buildDateTimePicker(calendarInfo.pickupDateTimePickerInfo);
                            }
                            if (pickupView != null) {
                                showContent(pickupView);
                            }
                            updateTabViews(true);
                            break;
                        // Selecting tab 1 shows nothing by itself. The return view and the Confirm
                        // button appear only after onSuccess calls selectTab(1).
                        case 1:
                            // This listener is replaced before fetching, so more tab events cannot
                            // start another request. The reply, selectTab() or the error dialog's
                            // OK puts it back.
                            tabLayout.setOnTabSelectedListener(new EmptyOnTabListener());
                            fetchDropSlots(pickupTimeMillis, calendarInfo.minTripTime);
                            OutstationAnalyticsHelper.logLeaveTimeSelected(pickupTimeMillis, "return_by_tab_clicked", calendarInfo.mSelectedRideType);
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };

    // Switches tabs from code. A do-nothing listener is installed around select() so that choosing
    // tab 1 does not start another fetch. Because that listener does nothing, the buttons and
    // content are set here instead. A position other than 0 or 1 only moves the selection.
    private void selectTab(int position) {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.getTabAt(position).select();
        // Puts back the real listener, so later taps by the user fetch and restyle as usual.
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        switch (position) {
            case 0:
                showNextButton();
                showContent(pickupView);
                break;
            case 1:
                showConfirmButton();
                showContent(returnView);
                break;
        }
    }

    // true styles the pickup tab as active and shows the "starting" summary. false dims the pickup
    // label, shows the formatted pickup time under it and darkens the return label. Both branches
    // re-set tab 0's custom view, and nothing changes when context is null.
    private void updateTabViews(boolean isFirstSelected) {
        if (context != null) {
            if (isFirstSelected) {
                pickupTabLabel.setVisibility(View.VISIBLE);
                pickupTabLabel.setTextColor(context.getResources().getColor(com.razorpay.R.color.black));
                returnTabLabel.setTextColor(context.getResources().getColor(R.color.color_61000000));
                pickupDateText.setVisibility(View.GONE);
                tabLayout.getTabAt(0).setCustomView(tabCustomView);
                summaryText.setText(getStartingText(pickupTimeMillis));
            } else {
                pickupTabLabel.setVisibility(View.VISIBLE);
                pickupTabLabel.setTextColor(context.getResources().getColor(R.color.color_61000000));
                returnTabLabel.setTextColor(context.getResources().getColor(com.razorpay.R.color.black));
                pickupDateText.setVisibility(View.VISIBLE);
                pickupDateText.setText(OutstationUtils.formatDateTime(pickupTimeMillis));
                tabLayout.getTabAt(0).setCustomView(tabCustomView);
            }
        }
    }

    private void showConfirmButton() {
        nextButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    // Blank title or text falls back to the generic failure strings. One dialog is created lazily
    // and reused. While it is showing, a new error is dropped rather than queued.
    private void showErrorDialog(String title, String text) {
        if (context != null) {
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.generic_failure_header);
            }
            if (TextUtils.isEmpty(text)) {
                text = context.getString(R.string.generic_failure_desc);
            }
            if (errorDialog == null) {
                errorDialog = new MessageDialog(context);
            }
            if (!errorDialog.isShowing()) {
                errorDialog.showOk(title, text);
                errorDialog.setOkListener(new MessageDialog.OkListener() {
                    @Override
                    public void onOk() {
                        // OK returns to the pickup picker and the Next button, and leaves
                        // tabSelectedListener installed, so choosing tab 1 can start a new fetch.
                        selectTab(0);
                        tabLayout.setOnTabSelectedListener(tabSelectedListener);
                    }
                });
            }
        }
    }

    private void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
    }

    // Clearing the container first means only one picker is shown at a time. The picker is full
    // width and wraps its height.
    private void showContent(View v) {
        calendarContainer.removeAllViews();
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        calendarContainer.addView(v, rp);
    }

    // Example: a pickup time of 1,234,567 ms is sent as pickup_time "1234". The reply arrives in
    // dropSlotsCallback. dropSlotsCall keeps only the latest request.
    private void fetchDropSlots(long pickupTimeMillis, int minimumTripTime) {
        UserProfile userProfile = UserProfile.getInstance(context);
        Map<String, String> query = new HashMap<>();
        query.put("user_id", userProfile.getUserId());
        query.put("pickup_time", String.valueOf(pickupTimeMillis / 1000));
        query.put("minimum_trip_time", String.valueOf(minimumTripTime));
        dropSlotsCall = outstationService.fetchDropSlots(query);
        dropSlotsCall.enqueue("v4/ola_outstation/drop_slots", dropSlotsCallback);
    }

    // Only whole days and whole hours are counted, and minutes are dropped. For a gap of 77.5
    // hours, days is 3 and hours is 77 − 72 = 5, which gives "3 days 5 hours package". A count of
    // 1 takes the singular form, and a gap under one hour gives just "package".
    private String getDurationText() {
        // Both times are cut to whole seconds before subtracting, so stray milliseconds cannot
        // change the result.
        long duration = truncateToSeconds(returnTimeMillis) - truncateToSeconds(pickupTimeMillis);
        int days = (int) TimeUnit.MILLISECONDS.toDays(duration);
        long hours = TimeUnit.MILLISECONDS.toHours(duration) - (days * 24);
        String daysText, hoursText;
        {
            if (days == 0) {
                daysText = "";
            } else if (days > 1) {
                daysText = days + " days ";
            } else {
                daysText = days + " day ";
            }
        }
        {
            if (hours == 0) {
                hoursText = "";
            } else if (hours > 1) {
                hoursText = hours + " hours ";
            } else {
                hoursText = hours + " hour ";
            }
        }
        return daysText + hoursText + "package";
    }

    // Each call builds a new view with this class as its listener, so every pick reaches
    // onDateTimeSelected.
    private View buildDateTimePicker(DateTimePickerInfo info) {
        return new OlaDateTimePicker.Builder()
                .setContext(context)
                .setInfo(info)
                .setListener(this)
                .build()
                .createView();
    }

    // Gives the "starting" label plus the formatted time, or "" when context is null.
    private String getStartingText(long millis) {
        if (context != null) {
            return context.getResources().getString(R.string.starting) + " " + OutstationUtils.formatDateTime(millis);
        }
        return "";
    }

    // In "NOW" mode, matched without regard to case, every pick sets the return time. A one-way
    // LEAVE calendar has no return step, so picks set the pickup time. In all other cases the
    // selected tab decides which time changes. Only changes to the return time refresh the
    // duration summary.
    @Override
    public void onDateTimeSelected(long timeInMillis) {
        if (calendarInfo.mRideMode.equalsIgnoreCase("NOW")) {
            returnTimeMillis = timeInMillis;
            summaryText.setText(getDurationText());
        } else {
            if (calendarInfo.mCalendarType == CalendarType.LEAVE && "one_way".equals(calendarInfo.mSelectedRideType)) {
                pickupTimeMillis = timeInMillis;
            } else {
                int position = tabLayout.getSelectedTabPosition();
                switch (position) {
                    case 0:
                        pickupTimeMillis = timeInMillis;
                        break;
                    case 1:
                        returnTimeMillis = timeInMillis;
                        summaryText.setText(getDurationText());
                        break;
                }
            }
        }
    }

    
    public static class Builder {

    }

}
