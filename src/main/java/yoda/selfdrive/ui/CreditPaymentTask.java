package yoda.selfdrive.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;

import yoda.analytics.Analytics;

/**
 * Clears the Ola Credit due a self-drive booking is blocked on: opens the postpaid screen in its
 * clear-dues state, whose result comes back to the activity under the given request code.
 */
class CreditPaymentTask {

    private final JsonObject payload;
    private final Activity activity;
    private final int requestCode;

    CreditPaymentTask(JsonObject payload, Activity activity, int requestCode) {
        this.payload = payload;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    void start() {
        Analytics.trackEvent("Clear Ola credit clicked");
        Intent intent = new Intent(activity, OMPostpaidActivity.class);
        intent.putExtra("launch_state", 3);
        intent.putExtra("show_biometric", true);
        intent.putExtra("source", "self_drive");
        activity.startActivityForResult(intent, requestCode);
    }
}
