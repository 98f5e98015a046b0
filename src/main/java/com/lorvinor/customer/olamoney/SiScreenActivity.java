/*
 * Shows the SI full-screen layout and logs an analytics view event each time the activity is
 * created, including after recreation.
 */
package com.lorvinor.customer.olamoney;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.AnalyticsLogger;

/**
 * Wrapper Activity for the SI full screen
 */
public class SiScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_screen);
        AnalyticsLogger.logEvent("si fullscreen viewed");
    }
}
