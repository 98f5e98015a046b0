/*
 * Shows an offline booking button and reacts to it. A click on the button logs an analytics event.
 * If the customer profile asks for the offline intro, it opens the intro screen. Otherwise it
 * hands the profile's offline contact number and message text to OfflineContactSender, but only
 * when a user location is known. Each time the widget is made visible it logs an analytics event
 * with the network type and speed, or "No Network" and "0" when offline.
 */
package com.lorvinor.customer.offline.widget;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OfflineContactSender;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.offline.OfflineIntroActivity;
import com.lorvinor.customer.utils.StringUtils;
import yoda.analytics.Analytics;
import java.util.HashMap;

public class OfflineBookingWidget extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private Button bookButton;
    private View view;
    private AppComponent appComponent;
    private TextView descriptionView;

    public OfflineBookingWidget(Context context) {
        this(context, null);
    }

    public OfflineBookingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The application context must be an OlaApp; the component it gives supplies the customer
        // profile for both click paths.
        appComponent = ((OlaApp) this.context.getApplicationContext()).getAppComponent();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With attachToRoot true, inflate returns this widget as the root, so the view field
            // ends up referring to the widget itself.
            View v = inflater.inflate(R.layout.offline_booking_widget, this, true);
            bookButton = (Button) v.findViewById(R.id.bookoffline_btn);
            bookButton.setOnClickListener(this);
            descriptionView = (TextView) v.findViewById(R.id.description);
            // The description and the widget itself share this listener, but onClick acts only on
            // the book button's id, so clicks on them do nothing.
            descriptionView.setOnClickListener(this);
            view = v;
            setOnClickListener(this);
        }
    }

    /**
     * The location only gates the send and is logged for debugging; it is not passed to
     * OfflineContactSender.
     */
    private void sendOfflineContact() {
        UserProfile customerProfile = appComponent.getCustomerProfile();
        Location userLocation = customerProfile.getUserLocation();
        if (userLocation != null) {
            OLog.debug("Lat = " + userLocation.getLatitude() + "Lng = " + userLocation.getLongitude());
            String contactNumber = customerProfile.getOfflineContactNumber();
            String messageText = customerProfile.getOfflineMessageText();
            new OfflineContactSender(contactNumber, messageText).send(context);
        }
    }

    private void openOfflineIntro() {
        Intent intent = new Intent(context, OfflineIntroActivity.class);
        // Tags the intro screen's launch with "splash_screen" as its source.
        intent.putExtra("source", "splash_screen");
        context.startActivity(intent);
    }

    public void hide() {
        // Because view is this widget, this goes through the setVisibility override below, which
        // logs nothing for GONE.
        view.setVisibility(GONE);
    }

    /**
     * Tracks the book offline click, then shows the intro or sends the offline booking.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bookoffline_btn) {
            Analytics.trackEvent("Book_offline_clicked");
            UserProfile customerProfile = appComponent.getCustomerProfile();
            if (customerProfile.shouldShowOfflineIntro()) {
                openOfflineIntro();
            } else {
                sendOfflineContact();
            }
        }
    }

    /**
     * Tracks the offline screen with the current network state when it becomes visible.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only a change to VISIBLE is tracked; GONE and INVISIBLE just update the view.
        if (visibility == VISIBLE) {
            HashMap<String, String> properties = new HashMap<>();
            // When there is no network, fixed values are sent in place of the type and speed, so
            // both keys are present in every event.
            if (StringUtils.isNetworkAvailable(context)) {
                properties.put("nw_type", StringUtils.getNetworkType(context));
                String speed = String.valueOf(StringUtils.getNetworkSpeed());
                properties.put("network speed", speed);
            } else {
                properties.put("nw_type", "No Network");
                properties.put("network speed", "0");
            }
            Analytics.trackEvent("Offline_screen_shown", properties);
        }
    }

}
