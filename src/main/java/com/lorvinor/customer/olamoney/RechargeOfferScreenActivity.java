/*
 * Shows the full-screen recharge offer layout and logs a viewed event on every onCreate, so a
 * recreation such as rotation logs it again.
 */
package com.lorvinor.customer.olamoney;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.AnalyticsLogger;

/**
 * Activity showing a full screen recharge offer.
 */
public class RechargeOfferScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_offer_screen);
        AnalyticsLogger.logEvent("recharge offer fullscreen viewed");
    }
}
