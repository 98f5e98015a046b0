/*
 * Runs a single TextView placed inside the given container. The constructor adds the text and
 * hides the container. show fills in the text, makes the container visible and logs an analytics
 * event, and clear hides it again. A tap on the text opens the ride tracking screen for the
 * booking id last given to setLastBookingId.
 */
package com.lorvinor.customer.ui.widgets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.ui.TrackRideActivity;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * The strip over the booking sheet about a cab already allotted to the user (or being
 * re-allotted): its text and, for a running booking, a tap that opens the ride.
 */
public class EtaStripController {

    private final Activity activity;
    private final RelativeLayout container;
    private final AppComponent appComponent;
    private final TextView stripView;
    private String lastBookingId;
    private String categoryId;
    private String cta;

    public EtaStripController(Activity activity, RelativeLayout container, AppComponent appComponent) {
        this.activity = activity;
        this.container = container;
        this.appComponent = appComponent;
        stripView = new TextView(activity);
        // The listener reads the fields only when tapped, so later calls to setLastBookingId and
        // show change where a tap leads without setting the listener again.
        stripView.setOnClickListener(v -> openRide());
        container.addView(stripView);
        // The strip stays hidden until show is first called.
        container.setVisibility(View.GONE);
    }

    public void setLastBookingId(String bookingId) {
        this.lastBookingId = bookingId;
    }

    /** Shows the text; the duration, when given, follows it. */
    public void show(String text, String duration, String categoryId, String cta, String subCategory) {
        this.categoryId = categoryId;
        this.cta = cta;
        // For example, text "Arriving in" with duration "5 min" becomes "Arriving in 5 min"; a
        // null or empty duration leaves the text alone, with no trailing space.
        stripView.setText(duration != null && !duration.isEmpty() ? text + " " + duration : text);
        container.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        // Any of these values may be null; HashMap accepts null values.
        params.put("cab_category", categoryId);
        params.put("sub_category", subCategory);
        params.put("cta", cta);
        Analytics.trackEvent("eta strip shown", params);
    }

    public void clear() {
        container.setVisibility(View.GONE);
        // Only cta is reset; the booking id and category id stay as they were.
        cta = null;
    }

    private void openRide() {
        // Without a booking id, a tap does nothing.
        if (lastBookingId == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, TrackRideActivity.class);
        intent.putExtra("booking_id", lastBookingId);
        intent.putExtra("category_id", categoryId);
        activity.startActivity(intent);
    }
}
