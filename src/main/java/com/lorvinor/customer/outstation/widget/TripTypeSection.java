/*
 * Compound view for choosing an outstation trip type from a horizontal list and showing leave-on
 * and return-by times. The owner sets the ride type map and the trip type sequence, then calls
 * setupTripTypes, which builds the TripTypeAdapter from both. When a type is picked, the adapter
 * calls back here. An unavailable type shows an alert dialog and stops; otherwise the return-by
 * row is shown for "two_way" and hidden for others, and the choice is reported to analytics and to
 * the TripTypeCallback. Clicks on the two time labels are forwarded to the same callback.
 */
package com.lorvinor.customer.outstation.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.outstationflow.adapters.TripTypeAdapter;
import com.lorvinor.customer.outstation.model.RideType;
import com.lorvinor.customer.ui.widgets.scroll.AdapterScrollListener;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;
/**
 * Widget to display trip type related section
 */
public class TripTypeSection extends RelativeLayout implements View.OnClickListener {

    private LinearLayout returnByLayout;
    private RecyclerView tripTypeRecyclerView;
    private TextView leaveOnTimeTextView;
    private TextView returnByTimeTextView;
    private TripTypeCallback callbackHandler;
    private TripTypeAdapter adapter;
    private Context context;
    /**
     * These hold the last formatted times set. setPickUpText also updates pickUpTime, even though
     * its label shows other text.
     */
    public String pickUpTime;
    public String returnByTime;
    private View lineSeparator1;
    private List<String> tripTypeSequence;
    private Map<String, RideType> rideTypeMap;
    private DialogHelper2 alertDialog;


    /**
     * rideTypeMap is read here, so it must be set before any item can be selected. A type absent
     * from the map is treated as available.
     */
    private TripTypeAdapter.SelectionListener adapterCallback = new TripTypeAdapter.SelectionListener() {
        @Override
        public void onItemSelected(String tripType) {
            final RideType type = rideTypeMap.get(tripType);
            // An unavailable type is not passed on: the dialog shows its alert texts, and the
            // return exits before any layout change, analytics or callback.
            if (null != type && !type.isAvailable) {
                alertDialog = new DialogHelper2(getContext());
                trackEvent("RT_popup_shown");
                alertDialog.show(type.alertText,type.alertSubText,context.getString(R.string.got_it));
                // The dismiss listener only logs that the user acknowledged the popup.
                alertDialog.setDismissListener(new DialogHelper2.DismissListener() {
                    @Override
                    public void onDismiss() {
                        trackEvent("RT_popup_got_it");
                    }
                });
                return;
            }

            // Matching ignores case because of toLowerCase. For example, "TWO_WAY" shows the
            // return-by row and its separator, while "one_way" or any unknown type hides both.
            switch (tripType.toLowerCase()) {
                case "one_way":
                    returnByLayout.setVisibility(GONE);
                    lineSeparator1.setVisibility(GONE);
                    break;
                case "two_way":
                    returnByLayout.setVisibility(VISIBLE);
                    lineSeparator1.setVisibility(VISIBLE);
                    break;
                default: returnByLayout.setVisibility(GONE);
                    lineSeparator1.setVisibility(GONE);
            }
            // Without a handler, analytics and the callback are both skipped, though the
            // visibility changes above still apply.
            if (null != callbackHandler) {
                trackTripType(tripType);
                callbackHandler.onTripTypeSelected(tripType);
            }
        }
    };

    public TripTypeSection(Context context) {
        this(context, null);
    }

    /**
     * Captures trip type on selection
     * @param tripType selected trip type
     */
    private void trackTripType(String tripType) {
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put("trip_type", tripType);
        eventValue.put("cab_category", "outstation");
        Analytics.trackEvent("trip_type_selected", eventValue);

    }

    @Override
    public void onClick(View view) {
        // Each branch tracks its event only after the callback runs, and neither branch does
        // anything when no handler is set.
        switch (view.getId()) {
            // This case is reached only after setRideMode(false) has registered this view as the
            // leave-on label's click listener.
            case R.id.leave_on_time_text_view:
                if (null != callbackHandler) {
                    callbackHandler.onLeaveOnClicked();
                    trackEvent("leave_on_clicked");
                }
                break;
            case R.id.return_by_time_text_view:
                if (null != callbackHandler) {
                    callbackHandler.onReturnByClicked();
                    trackEvent("return_by_clicked");
                }
                break;

        }
    }

    public void setCallbackHandler(TripTypeCallback checkHandler) {
        this.callbackHandler = checkHandler;
    }

    public interface TripTypeCallback {
        void onTripTypeSelected(String type);

        void onReturnByClicked();

        void onLeaveOnClicked();
    }

    /**
     * Inflates the layout attached to this view and binds the child views; if no inflater is
     * returned, the child fields stay unset. The return-by label is clickable from the start,
     * while the leave-on label becomes clickable only through setRideMode.
     */
    public TripTypeSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != inflater) {
            View root = inflater.inflate(R.layout.outstation_trip_types, this, true);
            tripTypeRecyclerView = (RecyclerView) root.findViewById(R.id.trip_type_recycle_view);
            tripTypeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
            returnByLayout = (LinearLayout) root.findViewById(R.id.return_by_layout);
            leaveOnTimeTextView = (TextView) root.findViewById(R.id.leave_on_time_text_view);
            returnByTimeTextView = (TextView) root.findViewById(R.id.return_by_time_text_view);
            returnByTimeTextView.setOnClickListener(this);
            lineSeparator1 = root.findViewById(R.id.line_separator_1);
        }
    }


    public void setPickUpTime(long time) {
        pickUpTime = StringUtils.formatTime(time);
        leaveOnTimeTextView.setText(pickUpTime);
    }

    public void setReturnByTime(long time) {
        returnByTime = StringUtils.formatTime(time);
        returnByTimeTextView.setText(returnByTime);
    }

    /**
     * Shows custom text on the leave-on label but still stores the formatted time, so pickUpTime
     * keeps holding a time value.
     */
    public void setPickUpText(String text, long time) {
        pickUpTime = StringUtils.formatTime(time);
        leaveOnTimeTextView.setText(text);
    }

    /**
     * In ride mode the leave-on label turns black and gets no click listener. Otherwise it becomes
     * clickable and uses the accent color.
     */
    public void setRideMode(boolean isRide) {
        if (isRide) {
            leaveOnTimeTextView.setTextColor(Color.BLACK);
        } else {
            leaveOnTimeTextView.setOnClickListener(this);
            leaveOnTimeTextView.setTextColor(getResources().getColor(R.color.accent_color));
        }
    }


    public void setDropTimePlaceholder() {
        returnByTimeTextView.setText(R.string.outstation_drop_time_value);
    }

    /**
     * Setup and initialise trip type recycler view using trip type map and trip type
     * sequence
     */
    public void setupTripTypes() {
        // Both tripTypeSequence and rideTypeMap must be set before this call. An
        // AdapterScrollListener built on the list and the adapter is added, and loadItems fills
        // the list.
        adapter = new TripTypeAdapter(context,tripTypeSequence, rideTypeMap, adapterCallback);
        tripTypeRecyclerView.setAdapter(adapter);
        tripTypeRecyclerView.addOnScrollListener(new AdapterScrollListener(tripTypeRecyclerView,adapter));
        adapter.loadItems();
    }

    public void setRideTypeMap(Map<String, RideType> rideTypeMap) {
        this.rideTypeMap = rideTypeMap;
    }

    public void setTripTypeSequence(List<String> tripTypeSequence) {
        this.tripTypeSequence = tripTypeSequence;
    }


    /**
     * Capture outstation trip related events
     * @param eventName event to be tracked
     */
    public void trackEvent(String eventName) {
        // Every event carries cab_category "outstation" as its only value.
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put("cab_category", "outstation");
        Analytics.trackEvent(eventName, eventValue);

    }
}
