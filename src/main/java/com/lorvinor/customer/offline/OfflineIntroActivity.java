/*
 * Shows an intro screen that offers to send the user's location for offline booking or to wait.
 * Each time it is created, the profile's shown counter is incremented and the new count is logged.
 * Every button finishes the screen. Share and wait first log an event whose name depends on the
 * "source" extra. Sharing sends the offline contact message only when the profile holds a
 * location.
 */
package com.lorvinor.customer.offline;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OfflineContactSender;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.UserProfile;
import yoda.analytics.Analytics;
import java.util.HashMap;

public class OfflineIntroActivity extends AppCompatActivity implements View.OnClickListener {
    private AppComponent appComponent;
    /**
     * Taken from the "source" extra and may be null; a null value picks the generic event names.
     */
    private String sourceScreen;


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_close:
                finish();
                return;
            case R.id.send_location:
                trackOfflineAction("send_location");
                // The screen finishes even when shareLocation sent nothing for lack of a location.
                shareLocation();
                finish();
                return;
            case R.id.try_later:
                trackOfflineAction("will_wait");
                finish();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_intro);
        findViewById(R.id.send_location).setOnClickListener(this);
        findViewById(R.id.try_later).setOnClickListener(this);
        findViewById(R.id.image_view_close).setOnClickListener(this);
        this.appComponent = ((OlaApp) getApplicationContext()).getAppComponent();
        UserProfile userProfile = this.appComponent.getCustomerProfile();
        // The counter is incremented before it is read, so the first display logs a count one
        // higher than before the call.
        userProfile.incOfflineIntroShownCount();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Count_onboarding_shown", String.valueOf(userProfile.mOfflineIntroShownCount));
        Analytics.trackEvent("Offline_onboaring_screen_shown", properties);
        this.sourceScreen = getIntent().getStringExtra("source");
    }

    private void shareLocation() {
        UserProfile user = this.appComponent.getCustomerProfile();
        Location location = user.getUserLocation();
        // With no known location the method returns silently and no message is sent.
        if (location != null) {
            OLog.d("Lat = " + location.getLatitude() + "Lng = " + location.getLongitude());
            new OfflineContactSender(user.getOfflineContactNumber(), user.getOfflineMessageText()).send(this);
        }
    }

    /**
     * Maps the action to an index: the switch on hashCode narrows the candidates and equals()
     * confirms the match, so a colliding string is rejected. Any other action leaves c at 65535,
     * and no event is logged.
     */
    private void trackOfflineAction(String action) {
        char c = 65535;
        switch (action.hashCode()) {
            case -1777750590:
                if (action.equals("will_wait")) {
                    c = 1;
                    break;
                }
                break;
            case 194771596:
                if (action.equals("send_location")) {
                    c = 0;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                // A "booking_screen" source, matched case-insensitively, selects the "_in_booking"
                // variant of each event.
                if ("booking_screen".equalsIgnoreCase(this.sourceScreen)) {
                    Analytics.trackEvent("Offline_Share_location_clicked_in_booking");
                    return;
                } else {
                    Analytics.trackEvent("Offline_Share_location_clicked");
                    return;
                }
            case 1:
                if ("booking_screen".equalsIgnoreCase(this.sourceScreen)) {
                    Analytics.trackEvent("Offline_No_wait_clicked_in_booking");
                    return;
                } else {
                    Analytics.trackEvent("Offline_No_will_wait_clicked");
                    return;
                }
            default:
                return;
        }
    }
}
