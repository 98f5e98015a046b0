/*
 * Shows the offline screen, with two actions: retry normal booking or book offline. Retry restarts
 * the splash flow in a new task when a network is available; otherwise it shows a no-internet
 * message and disables the retry button. Booking offline needs the location held on the shared
 * customer profile, and then sends the profile's offline contact message. Without a location it
 * shows a no-location message instead. Each error state is cleared 3000 ms later by a delayed
 * handler message that hides the text and re-enables its button. onCreate must run before any
 * click, because it binds the views and the app component those paths use.
 */
package com.lorvinor.customer.offline;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OfflineContactSender;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.SplashActivity;
import com.lorvinor.customer.utils.StringUtils;
import yoda.analytics.Analytics;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class OfflineActivity extends Activity implements View.OnClickListener {
    // Message 1 re-enables the retry button, message 2 the offline booking button.
    private static class ActivityHandler extends Handler {
        /**
         * Held weakly so that a queued delayed message does not keep the activity reachable; once
         * the reference is cleared, the message is ignored.
         */
        private final WeakReference<OfflineActivity> activityRef;

        ActivityHandler(OfflineActivity offlineActivity) {
            activityRef = new WeakReference<>(offlineActivity);
        }

        public void handleMessage(Message msg) {
            OfflineActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.resetErrorViews(false);
                        return;
                    case 2:
                        activity.resetErrorViews(true);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    private AppComponent appComponent;
    private TextView bookOfflineButton;
    /**
     * Built during field initialisation, so it binds to the looper of the thread constructing the
     * activity, which is the main thread.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    private TextView noInternetText;
    private TextView noLocationText;
    private TextView tryNormalBookingButton;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_offline:
                bookOffline();
                return;
            case R.id.try_normal_booking:
                // Only with a network does the screen leave for the splash flow; finish() then
                // removes this activity so back does not return here.
                if (StringUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, SplashActivity.class);
                    // New task, clearing the existing back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    Analytics.trackEvent("Offline try again clicked");
                    return;
                }
                // Without a network the retry button is disabled for 3000 ms, then message 1 hides
                // this text and enables the button again.
                this.noInternetText.setVisibility(View.VISIBLE);
                this.tryNormalBookingButton.setEnabled(false);
                this.handler.sendEmptyMessageDelayed(1, 3000);
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_offline_booking);
        this.appComponent = ((OlaApp) getApplicationContext()).getAppComponent();
        this.tryNormalBookingButton = (TextView) findViewById(R.id.try_normal_booking);
        this.tryNormalBookingButton.setOnClickListener(this);
        this.bookOfflineButton = (TextView) findViewById(R.id.book_offline);
        this.bookOfflineButton.setOnClickListener(this);
        this.noInternetText = (TextView) findViewById(R.id.no_internet_txt);
        this.noLocationText = (TextView) findViewById(R.id.no_location_txt);
        HashMap<String, String> map = new HashMap<>();
        // The launch type is recorded only when the intent carries extras; a missing key is logged
        // as "N/A".
        if (!(getIntent() == null || getIntent().getExtras() == null)) {
            map.put("Offline Launch type", getIntent().getExtras().getString("Offline Launch type", "N/A"));
        }
        // This logs the configured slow-network threshold, not a measured speed.
        map.put("Offline Launch network speed", String.valueOf(this.appComponent.getConfig().getSlowNetworkThreshold()));
        Analytics.trackEvent("Offline screen shown", map);
    }

    private void bookOffline() {
        UserProfile user = this.appComponent.getCustomerProfile();
        Location location = user.getUserLocation();
        // The offline message is sent only when the profile has a location; the coordinates are
        // logged first.
        if (location != null) {
            new OfflineBookingHelper(this);
            OLog.d("Lat = " + location.getLatitude() + "Lng = " + location.getLongitude());
            // The contact number and message text both come from the customer profile.
            new OfflineContactSender(user.getOfflineContactNumber(), user.getOfflineMessageText()).send(this);
            Analytics.trackEvent("Book offline clicked");
            return;
        }
        // Without a location the booking button is disabled for 3000 ms, after which message 2
        // restores it.
        this.noLocationText.setVisibility(View.VISIBLE);
        this.bookOfflineButton.setEnabled(false);
        this.handler.sendEmptyMessageDelayed(2, 3000);
    }

    /**
     * True clears the no-location state and re-enables offline booking; false clears the
     * no-internet state and re-enables retry.
     */
    private void resetErrorViews(boolean isLocation) {
        if (isLocation) {
            this.noLocationText.setVisibility(View.GONE);
            this.bookOfflineButton.setEnabled(true);
            return;
        }
        this.noInternetText.setVisibility(View.GONE);
        this.tryNormalBookingButton.setEnabled(true);
    }
}
