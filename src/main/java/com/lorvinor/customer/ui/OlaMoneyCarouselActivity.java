/*
 * Hosts the carousel layout and logs a view event on every creation, including recreation such as
 * after rotation.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.customer.R;
import yoda.analytics.AnalyticsTracker;

public class OlaMoneyCarouselActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ola_money_carousel);
        AnalyticsTracker.track("carousel viewed");
    }
}
